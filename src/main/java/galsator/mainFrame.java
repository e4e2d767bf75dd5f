/*
 * Runs the application's main window: a Swing frame whose desktop pane holds one scriptFrame per
 * open script, with menus and toolbar buttons whose handlers act on the selected scriptFrame. The
 * constructor first builds every widget in initComponents and then, in postInitComponents, reads
 * the props configuration to set the recent-file list, window bounds, layout, schema and
 * look-and-feel. After state changes, upDateAllCommands re-derives which commands are enabled from
 * the selected frame. endApp offers to save each dirty frame, writes the settings back and exits.
 * With command-line arguments, main instead parses a script and builds it without showing any
 * window.
 */
package galsator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import evtavio.scriptHandler;

import wxtutils.accessutils;
import wxtutils.reporter;

/**
 * The main application frame
 *
 */
@SuppressWarnings("serial")
public class mainFrame extends JFrame {
	
	/**
	 * Created in postInitComponents, so it is null while initComponents runs. It supplies the
	 * recent files, window bounds, layout, schema, look-and-feel and paper settings, and endApp
	 * writes them back before exiting.
	 */
	private props m_Config = null;
        /**
         * closeMenuItemActionPerformed clears this at its start and sets it only when the user
         * cancels, dismisses the prompt, or chooses Yes and the save fails; endApp reads it right
         * after each close call.
         */
        private boolean m_closeAppIsCanceled = false;//to communicate between closeMenuItem and endApp
 	
	//Layout mode, passed to scriptFrame.arrangeComponents()
        private int m_currentLayoutIndex = 0;//default
        /**
         * Loaded from the configuration at start-up, replaced only by an accepted setValidator
         * dialog, cleared when local validation cannot reach it, and saved again in endApp.
         */
        private URI m_currentSchemaURI = null;//as from last setValidator
        /**
         * Counted after the four layout items, one item per installed look-and-feel and two
         * separators; with three installed looks it is 4+1+3+1 = 9. Every View item from that
         * index on is an open-document entry rebuilt by upDateAllCommands.
         */
        int ViewItemsBeforeDocuments = 0;//used, to find where the docs start in viewMenu
        /**
         * Changed only when changeLookAndFeel finds an installed look with the requested name.
         * upDateAllCommands disables the View item whose text equals it, so while it holds
         * "novalue" no look item is disabled.
         */
        String m_currentLookAndFeelName = "novalue";

        /**
         * Built in postInitComponents from the configured paper width, height and orientation.
         * Page setup, print and preview go through it, and endApp reads its paper values back into
         * the configuration.
         */
        DocumentPrinter m_docPrinter = null;
	
	    /**
	     * Every internal frame added here is a scriptFrame; many handlers cast getSelectedFrame()
	     * or getAllFrames() entries to scriptFrame without checking.
	     */
	    private JDesktopPane desktopPane;
	    private JToolBar jToolBar1;
	    private JMenuBar menuBar;
	    private JMenu helpMenu;
	    private JMenuItem aboutMenuItem;
	    private JMenuItem contentMenuItem;
	    private JMenu buildMenu;
	    private JMenuItem forcebuildMenuItem;
	    private JMenuItem selectionbuildMenuItem;
	    private JMenuItem updatebuildMenuItem;
	    private JButton jButtonForceAll;
	    private JButton jButtonForceSelected;
	    private JButton jButtonUpdate;
	    private JMenuItem parseMenuItem;
	    private JMenu validateMenu;
	    private JMenuItem validateOnlineMenuItem;
	    private JMenuItem validateLocalMenuItem;
	    private JMenuItem validatorMenuItem;
	    private JMenu editMenuEdit;
	    private JMenuItem copyMenuItem;
	    private JMenuItem cutMenuItem;
	    private JMenuItem deleteMenuItem;
	    private JMenuItem pasteMenuItem;
	    private JMenu fileMenu;
	    private JMenuItem closeMenuItem;
	    private JMenuItem exitMenuItem;
	    private JButton jButtonNew;
	    private JButton jButtonOpen;
	    private JButton jButtonParse;
	    private JButton jButtonSave;
	    private JSeparator jSeparatorToolBar;
	    private JSeparator jSeparatorBeforeProgress;
	    private JMenuItem newMenuItem;
	    private JMenuItem openMenuItem;
	    private JMenuItem reloadMenuItem;
	    private JMenuItem saveAsMenuItem;
	    private JMenuItem saveMenuItem;
	    private JMenuItem pageSetupMenuItem;
	    private JMenuItem printMenuItem;
	    private JMenuItem printPreviewMenuItem;
	    private JMenu recentMenu;
	    private JMenu viewMenu;
	    /**
	     * The four layout items get icons but no text, and their handlers set m_currentLayoutIndex
	     * to 0, 1, 2 or 3.
	     */
	    private JMenuItem viewMenuLayout0;
	    private JMenuItem viewMenuLayout1;
	    private JMenuItem viewMenuLayout2;
	    private JMenuItem viewMenuLayout3;

	    private JMenu controlMenu;
	    private JMenuItem controlMenuLinks;
 
    
    /** 
     * Constructor
     */
    public mainFrame() {
       // initComponents must run first, because postInitComponents fills recentMenu, calls
       // upDateAllCommands and applies the look-and-feel to widgets that must already exist.
       initComponents();
       postInitComponents();
    }
 
	/**
	 * Method called at start-up from constructor to initialize all components.
	 */
    private void initComponents() {
        // All widgets are created before any is configured, so listeners and menu assembly below
        // can refer to every field.
        desktopPane = new JDesktopPane();
        jToolBar1 = new JToolBar();
        jButtonNew = new JButton();
        jButtonOpen = new JButton();
        jButtonSave = new JButton();
        jSeparatorToolBar = new JSeparator();
        jButtonParse = new JButton();
        jSeparatorBeforeProgress = new JSeparator();
        jButtonForceAll = new JButton();
        jButtonForceSelected = new JButton();
        jButtonUpdate = new JButton();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newMenuItem = new JMenuItem();
        openMenuItem = new JMenuItem();
        closeMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        reloadMenuItem = new JMenuItem();
        printMenuItem = new JMenuItem();
        printPreviewMenuItem = new JMenuItem();
        pageSetupMenuItem = new JMenuItem();
        recentMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        editMenuEdit = new JMenu();
        cutMenuItem = new JMenuItem();
        copyMenuItem = new JMenuItem();
        pasteMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();
        buildMenu = new JMenu();
 
        parseMenuItem = new JMenuItem();
        forcebuildMenuItem = new JMenuItem();
        selectionbuildMenuItem = new JMenuItem();
        updatebuildMenuItem = new JMenuItem();
        validateMenu = new JMenu();
        validateOnlineMenuItem = new JMenuItem();
        validateLocalMenuItem = new JMenuItem();
        validatorMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        contentMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        viewMenuLayout0 = new JMenuItem();
        viewMenuLayout1 = new JMenuItem();
        viewMenuLayout2 = new JMenuItem();
        viewMenuLayout3 = new JMenuItem();

        controlMenu = new JMenu();
        controlMenuLinks = new JMenuItem();

        jToolBar1.setFloatable(false);
        
        // Focus that arrives from outside this application has a null opposite window. Only then
        // is a delayThread started; 10 ms later it calls doConditionalUpdates, which asks every
        // open frame to conditionalReload. A switch between this application's own windows does
        // not trigger it.
        addWindowFocusListener(new WindowFocusListener() {
        	public void windowGainedFocus(WindowEvent evt) {
        		if (evt.getOppositeWindow() == null) {
        			delayThread p = new delayThread(10);
        			p.start();
        		}
        	}
        	public void windowLostFocus(WindowEvent evt) {
        	}
        	});
 
        // Only windowClosing does any work. It routes the window's close button through exitForm
        // to endApp, so closing the window gives the same save prompts as the Exit item.
        addWindowListener(new WindowListener(){
        	public void windowActivated(WindowEvent evt) {
        		}
        	public void windowClosing(WindowEvent evt) {
        		exitForm(evt);
        		}
        	public void windowClosed(WindowEvent evt) {
        		}
        	public void windowDeactivated(WindowEvent evt) {
        		}
        	public void windowDeiconified(WindowEvent evt) {
        		}
        	public void windowIconified(WindowEvent evt) {
        		}
        	public void windowOpened(WindowEvent evt) {
        		}
        	});
 
        getContentPane().add(desktopPane, java.awt.BorderLayout.CENTER);
 
        
        // Every icon is loaded from /galsator/ on the classpath. getResource returns null for a
        // missing file, and the ImageIcon constructor cannot take a null URL, so each icon must be
        // present for the frame to be built.
        jButtonNew.setIcon(new ImageIcon(getClass().getResource("/galsator/newdok.gif")));
        jButtonNew.setToolTipText(reporter.getBundleString("new_tip"));
        // Each toolbar button calls the same private handler as its menu item (new, open, save,
        // parse and the three builds), so a change to a handler affects both, and
        // upDateAllCommands enables each button and its item together.
        jButtonNew.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		newMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonNew);
 
        jButtonOpen.setIcon(new ImageIcon(getClass().getResource("/galsator/opendoc.gif")));
        jButtonOpen.setToolTipText(reporter.getBundleString("open_tip"));
        jButtonOpen.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		openMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonOpen);
 
        jButtonSave.setIcon(new ImageIcon(getClass().getResource("/galsator/savedok.gif")));
        jButtonSave.setToolTipText(reporter.getBundleString("save_tip"));
        jButtonSave.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		saveMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonSave);
 
        // The separators are sized to a few pixels so they only add a small gap between the groups
        // of buttons.
        jSeparatorToolBar.setForeground(new Color(204, 204, 204));
        jSeparatorToolBar.setMaximumSize(new Dimension(10, 1));
        jSeparatorToolBar.setPreferredSize(new Dimension(10, 0));
        jToolBar1.add(jSeparatorToolBar);
 
        jButtonParse.setIcon(new ImageIcon(getClass().getResource("/galsator/parse.gif")));
        jButtonParse.setToolTipText(reporter.getBundleString("parse_tip"));
        jButtonParse.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		parseMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonParse);
 
        jButtonForceAll.setIcon(new ImageIcon(getClass().getResource("/galsator/forceall.gif")));
        jButtonForceAll.setToolTipText(reporter.getBundleString("buildAll_tip"));
        jButtonForceAll.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		forcebuildMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonForceAll);
 
        jButtonForceSelected.setIcon(new ImageIcon(getClass().getResource("/galsator/forceselected.gif")));
        jButtonForceSelected.setToolTipText(reporter.getBundleString("builselected_tip"));
        jButtonForceSelected.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		selectionbuildMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonForceSelected);
 
        
        jButtonUpdate.setIcon(new ImageIcon(getClass().getResource("/galsator/update.gif")));
        jButtonUpdate.setToolTipText(reporter.getBundleString("update_tip"));
        jButtonUpdate.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		updatebuildMenuItemActionPerformed(evt);
        		}
        	});
        jToolBar1.add(jButtonUpdate);
 
        jSeparatorBeforeProgress.setForeground(new Color(204, 204, 204));
        jSeparatorBeforeProgress.setMaximumSize(new Dimension(10, 0));
        jToolBar1.add(jSeparatorBeforeProgress);
 
        getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);
 
        // Only New, Open and Save get Ctrl shortcuts; every other item is reached through the menu
        // or the toolbar.
        newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        newMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/newdok.gif")));
        newMenuItem.setText(reporter.getBundleString("New"));
        newMenuItem.setToolTipText(reporter.getBundleString("new_tip"));
        newMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		newMenuItemActionPerformed(evt);
        		}
        	});
 
        
        openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        openMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/opendoc.gif")));
        openMenuItem.setText(reporter.getBundleString("Open"));
        openMenuItem.setToolTipText(reporter.getBundleString("open_tip"));
        openMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		openMenuItemActionPerformed(evt);
        		}
        	});
 
        // Close also serves endApp, which calls closeMenuItemActionPerformed directly with a null
        // event.
        closeMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/close.gif")));
        closeMenuItem.setText(reporter.getBundleString("Close"));
        closeMenuItem.setToolTipText(reporter.getBundleString("close_tip"));
        closeMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		closeMenuItemActionPerformed(evt);
        		}
        	});
        
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/savedok.gif")));
        saveMenuItem.setText(reporter.getBundleString("Save"));
        saveMenuItem.setToolTipText(reporter.getBundleString("save_tip"));
        saveMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		saveMenuItemActionPerformed(evt);
        		}
        	});
 
        saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/saveas.gif")));
        saveAsMenuItem.setText(reporter.getBundleString("SaveAs"));
        saveAsMenuItem.setToolTipText(reporter.getBundleString("savas_tip"));
        saveAsMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		saveAsMenuItemActionPerformed(evt);
        		}
        	});
 
        reloadMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/reload.gif")));
        reloadMenuItem.setText(reporter.getBundleString("Reload"));
        reloadMenuItem.setToolTipText(reporter.getBundleString("reload_tip"));
        reloadMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		reloadMenuItemActionPerformed(evt);
        		}
        	});

        pageSetupMenuItem.setText(reporter.getBundleString("Page_setup"));
        pageSetupMenuItem.setToolTipText(reporter.getBundleString("pagesetup_tip"));
        pageSetupMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		pageSetupMenuItemActionPerformed(evt);
        		}
        	});

        printMenuItem.setText(reporter.getBundleString("Print"));
        printMenuItem.setToolTipText(reporter.getBundleString("print_tip"));
        printMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		printMenuItemActionPerformed(evt);
        		}
        	});

        printPreviewMenuItem.setText(reporter.getBundleString("Printpreview"));
        printPreviewMenuItem.setToolTipText(reporter.getBundleString("print_preview_tip"));
        printPreviewMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		printPreViewMenuItemActionPerformed(evt);
        		}
        	});

        // Left empty here; updateRecentFilesMenu fills it from the configuration in
        // postInitComponents and rebuilds it after every successful open, new or save-as.
        recentMenu.setText(reporter.getBundleString("Recent scripts"));
        
        exitMenuItem.setText(reporter.getBundleString("Exit"));
        exitMenuItem.setToolTipText(reporter.getBundleString("exit_tip"));
        exitMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		exitMenuItemActionPerformed(evt);
        		}
        	});
        
        // The four Edit items act on the script editor of the selected frame and do nothing when
        // no frame is selected.
        cutMenuItem.setText(reporter.getBundleString("Cut"));
        cutMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		editCutMenuItemActionPerformed(evt);
        		}
        	});

        
        copyMenuItem.setText(reporter.getBundleString("Copy"));
        copyMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		editCopyMenuItemActionPerformed(evt);
        		}
        	});

        pasteMenuItem.setText(reporter.getBundleString("Paste"));
        pasteMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		editPasteMenuItemActionPerformed(evt);
        		}
        	});
        
        deleteMenuItem.setText(reporter.getBundleString("Delete"));
        deleteMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		editDeleteMenuItemActionPerformed(evt);
        		}
        	});
        
        parseMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/parse.gif")));
        parseMenuItem.setText(reporter.getBundleString("Parse"));
        parseMenuItem.setToolTipText(reporter.getBundleString("parse_tip"));
        parseMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		parseMenuItemActionPerformed(evt);
        		}
        	});
 
        forcebuildMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/forceall.gif")));
        forcebuildMenuItem.setText(reporter.getBundleString("forced_build"));
        forcebuildMenuItem.setToolTipText(reporter.getBundleString("buildAll_tip"));
        forcebuildMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		forcebuildMenuItemActionPerformed(evt);
        		}
        	});
       
        selectionbuildMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/forceselected.gif")));
        selectionbuildMenuItem.setText(reporter.getBundleString("build_selected"));
        selectionbuildMenuItem.setToolTipText(reporter.getBundleString("builselected_tip"));
        selectionbuildMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		selectionbuildMenuItemActionPerformed(evt);
        		}
        	});
       
        updatebuildMenuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/update.gif")));
        updatebuildMenuItem.setText(reporter.getBundleString("update_build"));
        updatebuildMenuItem.setToolTipText(reporter.getBundleString("update_tip"));
        updatebuildMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		updatebuildMenuItemActionPerformed(evt);
        		}
        	});
       
        // Online and local validation share the tooltip text; they differ only in where the schema
        // URI comes from.
        validateOnlineMenuItem.setText(reporter.getBundleString("do_validate_online"));
        validateOnlineMenuItem.setToolTipText(reporter.getBundleString("do_validate_tip"));
        validateOnlineMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		validateOnlineMenuItemActionPerformed(evt);
        		}
        	});

        validateLocalMenuItem.setText(reporter.getBundleString("do_validate_local"));
        validateLocalMenuItem.setToolTipText(reporter.getBundleString("do_validate_tip"));
        validateLocalMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		validateLocalMenuItemActionPerformed(evt);
        		}
        	});

        // Sets the schema that local validation uses, without validating anything.
        validatorMenuItem.setText(reporter.getBundleString("set_validator"));
        validatorMenuItem.setToolTipText(reporter.getBundleString("set_validator_tip"));
        validatorMenuItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		validatorMenuItemActionPerformed(evt);
        		}
        	});

        
        // These items are disabled by upDateAllCommands when their index matches the current
        // layout.
        viewMenuLayout0.setIcon(new ImageIcon(getClass().getResource("/galsator/layout0.gif")));
        viewMenuLayout0.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		viewMenuLayout0ActionPerformed(evt);
        		}
        	});
 
        viewMenuLayout1.setIcon(new ImageIcon(getClass().getResource("/galsator/layout1.gif")));
        viewMenuLayout1.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		viewMenuLayout1ActionPerformed(evt);
        		}
        	});
 
        viewMenuLayout2.setIcon(new ImageIcon(getClass().getResource("/galsator/layout2.gif")));
        viewMenuLayout2.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		viewMenuLayout2ActionPerformed(evt);
        		}
        	});
 
        viewMenuLayout3.setIcon(new ImageIcon(getClass().getResource("/galsator/layout3.gif")));
        viewMenuLayout3.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		viewMenuLayout3ActionPerformed(evt);
        		}
        	});
 
       
        // Starts the CONTROL_LINKS job on the selected frame.
        controlMenuLinks.setText(reporter.getBundleString("control_links"));
        controlMenuLinks.setToolTipText(reporter.getBundleString("control_links_tip"));
         controlMenuLinks.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {
        		controlLinksMenuItemActionPerformed(evt);
        		}
        	});
 
        contentMenuItem.setText(reporter.getBundleString("Contents"));
        
        // Loads the help set "wxthelp.hs" through this class's class loader and shows it through a
        // HelpBroker. Any exception in the lookup or set-up prints its message, and Contents then
        // opens the simple helpContent dialog instead.
        try {
            String helpHS = "wxthelp.hs";
            ClassLoader cl = mainFrame.class.getClassLoader();
            URL hsURL = HelpSet.findHelpSet(cl, helpHS);
            HelpSet hs = new HelpSet(null, hsURL);
            HelpBroker hb = hs.createHelpBroker();
            contentMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
         } catch (Exception e) {
        	//if the interactive help fails, fall back to the simple help dialog
           System.out.println(e.getMessage());
           contentMenuItem.addActionListener(
              new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {HelpContentShow(evt);}
               }
          );
        }
        
        aboutMenuItem.setText(reporter.getBundleString("About"));
        aboutMenuItem.addActionListener(
           new ActionListener() {
              public void actionPerformed(ActionEvent evt) {AboutShow(evt);}
                 }
              );
 
 
        // The Validate submenu is placed in the File menu here, before its own items are added
        // further down; items added to a JMenu later still appear in it.
        fileMenu.setText(reporter.getBundleString("File"));
        fileMenu.add(newMenuItem);
        fileMenu.add(openMenuItem);
        fileMenu.add(closeMenuItem);
        fileMenu.add(saveMenuItem);
        fileMenu.add(saveAsMenuItem);
         fileMenu.add(reloadMenuItem);
        fileMenu.add(new JSeparator());
        fileMenu.add(validateMenu);
        fileMenu.add(new JSeparator());
        fileMenu.add(pageSetupMenuItem);
        fileMenu.add(printPreviewMenuItem);
        fileMenu.add(printMenuItem);
        fileMenu.add(new JSeparator());
        fileMenu.add(recentMenu);
        fileMenu.add(new JSeparator());
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        editMenuEdit.setText(reporter.getBundleString("Edit"));
        editMenuEdit.add(cutMenuItem);
        editMenuEdit.add(copyMenuItem);
        editMenuEdit.add(pasteMenuItem);
        editMenuEdit.add(deleteMenuItem);
        menuBar.add(editMenuEdit);

        buildMenu.setText(reporter.getBundleString("Build"));
        buildMenu.add(parseMenuItem);
        buildMenu.add(new JSeparator());
        buildMenu.add(forcebuildMenuItem);
        buildMenu.add(selectionbuildMenuItem);
        buildMenu.add(updatebuildMenuItem);
        menuBar.add(buildMenu);
 
  
        
        validateMenu.setText(reporter.getBundleString("Validate"));
        validateMenu.add(validateOnlineMenuItem);
        validateMenu.add(validateLocalMenuItem);
        validateMenu.add(validatorMenuItem);
 
        // The View menu is laid out as four layout items, a separator, one item per installed
        // look-and-feel, another separator and then one entry per open document.
        viewMenu.setText(reporter.getBundleString("View"));
        viewMenu.add(viewMenuLayout0);
        viewMenu.add(viewMenuLayout1);
        viewMenu.add(viewMenuLayout2);
        viewMenu.add(viewMenuLayout3);
        viewMenu.add(new JSeparator());
 
        // Each look item's text is the installed look's name. An item with no explicit action
        // command reports its text, so changeLookAndFeelAction receives the look's name.
        UIManager.LookAndFeelInfo [] looks = UIManager.getInstalledLookAndFeels();
        for (int ix=0;ix<looks.length;ix++){
        	JMenuItem it = new JMenuItem();
        	it.setText(looks[ix].getName());
        	it.addActionListener(new ActionListener(){
             	 public void actionPerformed(ActionEvent evt) {
     				changeLookAndFeelAction(evt);
     			}	
        	});
        	viewMenu.add(it);
        }
        viewMenu.add(new JSeparator());
        // Taken after the second separator so that upDateAllCommands can strip and re-add the
        // document entries without touching the fixed items above.
        ViewItemsBeforeDocuments = viewMenu.getItemCount();
        menuBar.add(viewMenu);

        controlMenu.setText(reporter.getBundleString("control"));
        controlMenu.add(controlMenuLinks);
        menuBar.add(controlMenu);

        helpMenu.setText(reporter.getBundleString("Help"));
        helpMenu.add(contentMenuItem);
        helpMenu.add(aboutMenuItem);
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        setIconImage(new ImageIcon(getClass().getResource("/galsator/mainlogo16.gif")).getImage());
        // pack sizes the frame to its contents; postInitComponents packs again and then sets
        // bounds from the configuration.
        pack();
    }
    
    
    /**
     * Returns the same object as getProperty, and null until postInitComponents has run.
     */
    public props getConfigurationProps(){return m_Config;}

   /**
    * Copies nothing when no frame is selected or the editor has no selection; otherwise the
    * selected text goes onto the system clipboard with no owner.
    */
   private void editCopyMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        JXMLEditor ed = siteF.getScriptEditor();
        String selectedText = ed.getSelectedText();
        if(selectedText==null) return;
        StringSelection ss = new StringSelection(selectedText);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }

   private void editCutMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	// Copies first, then checks the selection again and removes it; without a selection both
    	// steps do nothing and the text stays.
    	editCopyMenuItemActionPerformed(evt);
   	    scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        JXMLEditor ed = siteF.getScriptEditor();
        String selectedText = ed.getSelectedText();
        if(selectedText==null) return;
        ed.replaceSelection("");
    }

   /**
    * Only clipboard content that offers the string flavor is inserted through replaceSelection.
    * Empty or non-text content, an unsupported flavor or an I/O error leaves the editor unchanged
    * without a message.
    */
   private void editPasteMenuItemActionPerformed(java.awt.event.ActionEvent evt){
	    scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        JXMLEditor ed = siteF.getScriptEditor();

        Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
		    if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)){
			    String text = (String)t.getTransferData(DataFlavor.stringFlavor);
			    ed.replaceSelection(text);
		    }
	    } catch (UnsupportedFlavorException e) {
	    } catch (IOException  e) {
	    }
   }
   
   private void editDeleteMenuItemActionPerformed(java.awt.event.ActionEvent evt){
	    scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        JXMLEditor ed = siteF.getScriptEditor();
        // Unlike cut, this removes the selection without copying it and without checking for one
        // first.
        ed.replaceSelection("");
   }
   
   /**
    * The three build handlers and parse differ only in the scriptFrame job constant passed to
    * startJob; each does nothing when no frame is selected.
    */
   private void updatebuildMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
         if (siteF==null) return;
         siteF.startJob(scriptFrame.BUILD_UPDATED);
    }
    
   private void selectionbuildMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        siteF.startJob(scriptFrame.BUILD_SELECTED);
    }
   
   private void forcebuildMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
         siteF.startJob(scriptFrame.BUILD_ALL);
    }
    
   private void parseMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
         siteF.startJob(scriptFrame.PARSE);
    }
    
   /**
    * The schema URI is the bundle text under "home_schema". Validation runs only when
    * accessutils.resourceExists reports it reachable, otherwise an error dialog names it; a
    * malformed URI is ignored without a message.
    */
   private void validateOnlineMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        try{
        	URI theURI = new URI(reporter.getBundleString("home_schema"));
         	if (accessutils.resourceExists(theURI)){
        		siteF.doValidateScript(theURI);
        	}
            else{
            	JOptionPane.showMessageDialog(this,"Cannot access: "+theURI.toString(),"", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(URISyntaxException e){}
   }

     /**
      * With no schema set, this first opens the validator dialog and stops if the dialog leaves
      * the URI unset. If the URI is unreachable the error is shown and the URI cleared, so the
      * next local validation asks for a location again.
      */
     private void validateLocalMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        if (m_currentSchemaURI==null){
        	validatorMenuItemActionPerformed(evt);
        	if (m_currentSchemaURI==null) return;
        }
         if (accessutils.resourceExists(m_currentSchemaURI)){
        	siteF.doValidateScript(m_currentSchemaURI);
        }
        else{
        	JOptionPane.showMessageDialog(this,"Cannot access: "+m_currentSchemaURI.toString(),"", JOptionPane.ERROR_MESSAGE);
        	m_currentSchemaURI = null;
        }
    }

    /**
     * isOk is read as soon as setVisible returns. Only an accepted dialog replaces
     * m_currentSchemaURI; a cancelled one keeps the previous value, which is also what the dialog
     * starts with.
     */
    private void validatorMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        setValidator sv = new setValidator(this,true);
        sv.setLocation(m_currentSchemaURI);
        sv.setBounds(300,300,450,150);
        sv.setVisible(true);
        if(sv.isOk()) m_currentSchemaURI = sv.getLocalPathURI();
    }

    private void controlLinksMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	scriptFrame siteF  = (scriptFrame)desktopPane.getSelectedFrame();
        if (siteF==null) return;
        siteF.startJob(scriptFrame.CONTROL_LINKS);
    }

    /**
     * Reads the file again from the frame's URI. Only a non-null result replaces the script,
     * refreshes the stored modification time, clears the page list and report, and marks the frame
     * clean. Any exception prints a line and leaves the frame as it was up to that point.
     */
    private void reloadMenuItemActionPerformed(java.awt.event.ActionEvent evt){
	    scriptFrame siteF  = (scriptFrame)desktopPane.getSelectedFrame();
        if (siteF==null) return;
        URI theUri = siteF.getScriptPathAsURI();
        try{
	        String s = accessutils.getTextFile(theUri);
		    if(s!=null){
		        siteF.setScript(s);
		        siteF.setModifiedTime(accessutils.getModificationTime(theUri));
			    siteF.clearPageList();
			    siteF.clearReportField();
			    siteF.setDirty(false);
		    }
	   	}
		catch(Exception ex){
			System.out.println("Cannot reload:"+theUri.toString());
		}
    }

    /**
     * The four layout handlers set the index first, then call upDateAllCommands so the chosen
     * layout item is disabled, and finally rearrange every open frame; frames opened later get the
     * index through their constructor.
     */
    private void viewMenuLayout0ActionPerformed(java.awt.event.ActionEvent evt){
        m_currentLayoutIndex = 0;
         upDateAllCommands();
        JInternalFrame[] frames = desktopPane.getAllFrames();
	    for(int ix=0;ix<frames.length;ix++){
        	((scriptFrame)frames[ix]).arrangeComponents(m_currentLayoutIndex);
        }
    }

    private void viewMenuLayout1ActionPerformed(java.awt.event.ActionEvent evt){
        m_currentLayoutIndex = 1;
         upDateAllCommands();
        JInternalFrame[] frames = desktopPane.getAllFrames();
	    for(int ix=0;ix<frames.length;ix++){
        	((scriptFrame)frames[ix]).arrangeComponents(m_currentLayoutIndex);
        }
    }
   private void viewMenuLayout2ActionPerformed(java.awt.event.ActionEvent evt){
        m_currentLayoutIndex = 2;
         upDateAllCommands();
        JInternalFrame[] frames = desktopPane.getAllFrames();
	    for(int ix=0;ix<frames.length;ix++){
        	((scriptFrame)frames[ix]).arrangeComponents(m_currentLayoutIndex);
        }
    }
   
   private void viewMenuLayout3ActionPerformed(java.awt.event.ActionEvent evt){
        m_currentLayoutIndex = 3;
         upDateAllCommands();
        JInternalFrame[] frames = desktopPane.getAllFrames();
	    for(int ix=0;ix<frames.length;ix++){
        	((scriptFrame)frames[ix]).arrangeComponents(m_currentLayoutIndex);
        }
    }
    
	/**
	 * Compares the frames' script paths as exact strings, so two spellings of the same file count
	 * as different files.
	 */
	private boolean fileAlreadyOpened(String testPath){
		//the selected file may already be opened in another scriptFrame
		JInternalFrame[] frames = desktopPane.getAllFrames();
		for (int ix=0;ix<frames.length;ix++){
			String s=((scriptFrame)frames[ix]).getScriptPath();
			if(s.equals(testPath)) return true;
		}
		return false;
	}
	
    private void postInitComponents(){
        // The configuration is read first because the printer, the recent menu and the bounds
        // below all come from it.
        m_Config = new props(); //reads from configuration
        m_docPrinter = new DocumentPrinter(m_Config.getPaperWidth(),m_Config.getPaperHeight(),m_Config.getPaperOrientation());
        updateRecentFilesMenu();
        // Passes null because no frame exists yet, which disables every command tied to a
        // document.
        upDateAllCommands(null);
        pack();
        Rectangle bounds = m_Config.getFrameBounds();
        Dimension d=getToolkit().getScreenSize();
        //test if this frame fit the screenSize. If not use frame fraction.
	     //max and min
	    bounds.x = Math.max(0,bounds.x);
	    bounds.y = Math.max(0,bounds.y);
	    bounds.width  = Math.max(200,bounds.width);
	    bounds.height = Math.max(200,bounds.height);
	     //scale 
	    if ((bounds.x+bounds.width>d.getWidth())||(bounds.y+bounds.height>d.getHeight())){
    	   bounds.width = (int)d.getWidth()/2;
    	   bounds.height = (int)d.getHeight()/2;
    	   bounds.x = (int)d.getWidth()/4;
    	   bounds.y = (int)d.getHeight()/4;
         }
        setBounds(bounds);
        // Read here rather than earlier because the layout handlers and upDateAllCommands use
        // these fields from now on.
        m_currentLayoutIndex = m_Config.getLayoutIndex();
        m_currentSchemaURI = m_Config.getValidationSchema();
        // Applied last, so updateComponentTreeUI reaches every widget already built;
        // changeLookAndFeel also calls upDateAllCommands again.
        changeLookAndFeel(m_Config.getLookAndFeelName());
     }

   /**
    * The action command is the item's text, which is the installed look's name.
    */
   private void changeLookAndFeelAction(ActionEvent evt){
        changeLookAndFeel(evt.getActionCommand());
   }
   /**
    * Falls back to the Metal class name when no installed look matches; m_currentLookAndFeelName
    * is then left unchanged. If several installed looks share the name, the last one wins. A
    * failure to set the look prints a message and keeps the current one.
    */
   private void changeLookAndFeel(String lfName){
	String lfClassName = "javax.swing.plaf.metal.MetalLookAndFeel";//default
	UIManager.LookAndFeelInfo [] all = UIManager.getInstalledLookAndFeels();
	for(int ix=0;ix<all.length;ix++){
	  if(all[ix].getName().equals(lfName)){
		  lfClassName = all[ix].getClassName();
		  m_currentLookAndFeelName = lfName;
	  }
	}
	try{
	  UIManager.setLookAndFeel(lfClassName);
	  SwingUtilities.updateComponentTreeUI(this);
	  upDateAllCommands();
	}
	catch(UnsupportedLookAndFeelException ex1){
	      System.err.println("Unsupported LookAndFeel: " + lfClassName );
	}
	catch(ClassNotFoundException ex2){
	      System.err.println("LookAndFeel class not found: " + lfClassName );
	}
	catch(InstantiationException ex3){
	      System.err.println("Could not load LookAndFeel: " + lfClassName );
	}
	catch(IllegalAccessException ex4){
	      System.err.println("Cannot use LookAndFeel: " + lfClassName );
	}
}

   /**
    * Rebuilt from scratch each time by asking the configuration for entries 0, 1, 2 and so on
    * until it returns null. Each item's text is the full path, which its handler reads back as the
    * action command.
    */
   private void updateRecentFilesMenu(){
        recentMenu.removeAll();
        String filepath=null;
        for(int ix=0;(filepath = m_Config.getRecentFilePath(ix))!=null;ix++){
        	JMenuItem menuItem = new JMenuItem();
        	menuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
        	menuItem.setText(filepath);
        	menuItem.setIcon(new ImageIcon(getClass().getResource("/galsator/opendoc.gif")));
        	menuItem.addActionListener(new java.awt.event.ActionListener(){
        		public void actionPerformed(java.awt.event.ActionEvent evt) {
        			recentFileMenuItemActionPerformed(evt);
        			}
        		});
        	recentMenu.add(menuItem);
        }
    }
    
    /**
     * Does nothing when the path is already open. The frame is added, shown and moved up the
     * recent list only when doLoad succeeds; a failed load leaves the recent list as it is.
     */
    private void recentFileMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	String filename = evt.getActionCommand();
        if (fileAlreadyOpened(filename)) return;
        scriptFrame siteF = new scriptFrame(this,m_currentLayoutIndex);
        siteF.setScriptPath(filename);
        if(siteF.doLoad()){
     	   desktopPane.add(siteF);
      	   siteF.show();
     	   m_Config.addRecentFile(filename);
      	   updateRecentFilesMenu();
        }
    }
    
    /**
     * Does nothing until postInitComponents has created the printer.
     */
    private void pageSetupMenuItemActionPerformed(ActionEvent evt) {
    	if (m_docPrinter == null) return;
    	m_docPrinter.pageDialog();
    }

    /**
     * Returns null when no frame is selected or there is no printer. Otherwise it returns three
     * HTML strings, with the header at index 0, the footer at 1 and the body at 2: a label with
     * today's date in the default locale's long format, the script's URI, and the escaped script
     * in a small pre block.
     */
    private String [] printPrepare(){
        scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return null;
        if(m_docPrinter == null) return null;
        String []list = new String[3];
        list[0] = "<table width=\"100%\"><tr><td width=\"50%\"><small>WXT-script</small></td>" +
        		"<td width=\"*\" align=\"right\"><small>" +
        		DateFormat.getDateInstance(DateFormat.LONG).format(new Date())+"</small></td></tr></table><hr>";

        list[1] = "<br><hr>" +
    		      "<table width=\"100%\"><tr><td width=\"50%\" align=\"left\"><small>"+
    		      siteF.getScriptPathAsURI() +"</small></td>"+
    		      "<td align=\"right\"><small>- 0 -</small></td></tr></table>";
         String script = siteF.getScript();
         // Tabs become two spaces, and &, < and > are escaped so the XML prints as text inside the
         // pre block instead of being read as tags and entities.
         script = script.replaceAll("\t", "  ");
        // The ampersand must be escaped before < and >, or the ampersands those produce would be
        // escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        script = script.replaceAll("&", "&amp;");
        script = script.replaceAll("<", "&lt;");
        script = script.replaceAll(">", "&gt;");
        list[2] = "<html><head></head><body><pre><small>" + script +"</small></pre></body></html>";
        return list;
   }
  
    /**
     * Print and preview differ only in the final printer call; preview also passes this frame as
     * its owner.
     */
    private void printMenuItemActionPerformed(ActionEvent evt) {
    	String [] list = printPrepare();
        if (list==null) return;
         JEditorPane headerPane = new JEditorPane("text/html", list[0]);
          JEditorPane footerPane = new JEditorPane("text/html", list[1]);
          JEditorPane contentPane = new JEditorPane("text/html", list[2]);
         m_docPrinter.print(contentPane,headerPane,footerPane);
    	}

    private void printPreViewMenuItemActionPerformed(ActionEvent evt) {
    	String [] list = printPrepare();
        if (list==null) return;
         JEditorPane headerPane = new JEditorPane("text/html", list[0]);
          JEditorPane footerPane = new JEditorPane("text/html", list[1]);
          JEditorPane contentPane = new JEditorPane("text/html", list[2]);
         m_docPrinter.preview(this,contentPane,headerPane,footerPane);
    	}

    /**
     * The chooser shows .xml and .XML files and starts at the configuration's first recent file.
     * The frame's path is changed before saving, and the recent list is updated only when doSave
     * succeeds. No extension is added to the chosen name here.
     */
    private void saveAsMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        JFileChooser chooser = new JFileChooser();
        simpleFileFilter filter = new simpleFileFilter();
        filter.addExtension("xml");
        filter.addExtension("XML");
        filter.setDescription("XML-files");
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(m_Config.getRecentFile(0));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal!=JFileChooser.APPROVE_OPTION) return;

        File fChoosen = chooser.getSelectedFile();
        siteF.setScriptPath(fChoosen.getAbsolutePath());
        if(siteF.doSave()){
          m_Config.addRecentFile(fChoosen.getAbsolutePath());
          updateRecentFilesMenu();
        }
        
    }
   
   /**
    * A frame without a path, or one whose save fails, is passed to Save As, so the user can pick
    * another location.
    */
   private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        if(siteF.getScriptPath()==null){
           saveAsMenuItemActionPerformed(evt);
           return;
        }
        if(!siteF.doSave()){
           saveAsMenuItemActionPerformed(evt);
           return;
        }
    }
    
    
    /**
     * A clean frame closes at once with no prompt. The close goes through the desktop manager so
     * the desktop pane updates its frame list and selection.
     */
    private void closeMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	m_closeAppIsCanceled = false;
        scriptFrame siteF  = (scriptFrame) desktopPane.getSelectedFrame();
        if (siteF==null) return;
        if(siteF.getDirty()){
           String msg = reporter.getBundleString("save_before_close",siteF.getScriptPath());
           // Yes saves and then closes, No closes without saving. Cancel, a dismissed dialog and a
           // failed save keep the frame open and flag the cancel for endApp.
           int result = JOptionPane.showConfirmDialog(this,msg,"-",JOptionPane.YES_NO_CANCEL_OPTION);
           if (result==JOptionPane.CANCEL_OPTION || result==JOptionPane.CLOSED_OPTION
               || (result==JOptionPane.YES_OPTION && !siteF.doSave())){
        	   m_closeAppIsCanceled = true;
        	   return;
           }
        }
      	desktopPane.getDesktopManager().closeFrame(siteF);
    }
    
    private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt){
    	// The starter content is the "simple_script" entry of the galsator/examples bundle.
    	String firstScript = ResourceBundle.getBundle("galsator/examples").getString("simple_script");
        // The new file is chosen through a save dialog because the starter script is written to
        // disk at once.
        JFileChooser chooser = new JFileChooser();
        simpleFileFilter filter = new simpleFileFilter();
        filter.addExtension("xml");
        filter.setDescription("XML-files");
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(m_Config.getRecentFile(0));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal!=JFileChooser.APPROVE_OPTION) return;
        File fChoosen = chooser.getSelectedFile();
        String choosenPath = fChoosen.getAbsolutePath();
        // The check is case-sensitive: "notes" becomes "notes.xml", but "notes.XML" becomes
        // "notes.XML.xml".
        if(!choosenPath.endsWith(".xml")) fChoosen = new File(choosenPath+".xml");
        scriptFrame siteF = new  scriptFrame(this,m_currentLayoutIndex);
        siteF.setScriptPath(fChoosen.getAbsolutePath());
        siteF.setScript(firstScript);
        // Only a successful first save adds the frame to the desktop, records the path, sets the
        // title and shows the frame. No check is made whether the path is already open.
        if(siteF.doSave()){
        	m_Config.addRecentFile(fChoosen.getAbsolutePath());
      	    updateRecentFilesMenu();
     	    desktopPane.add(siteF);
     	    this.setTitle(fChoosen.getAbsolutePath());
      	    siteF.show();
        }
        
    }
    
    /**
     * Open accepts .xml and .XML, skips a file that is already open, and on a failed load removes
     * the path from the configuration's recent list.
     */
    private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        JFileChooser chooser = new JFileChooser();
        simpleFileFilter filter = new simpleFileFilter();
        filter.addExtension("xml");
        filter.addExtension("XML");
        filter.setDescription("XML-files");
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(m_Config.getRecentFile(0));
 
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal!=JFileChooser.APPROVE_OPTION) return;
        File fChoosen = chooser.getSelectedFile();
        
        if (fileAlreadyOpened(fChoosen.getAbsolutePath())) return;
 
        scriptFrame siteF = new scriptFrame(this,m_currentLayoutIndex);
        siteF.setScriptPath(fChoosen.getAbsolutePath());
        if(siteF.doLoad()){
          desktopPane.add(siteF);
          siteF.show();
          m_Config.addRecentFile(fChoosen.getAbsolutePath());
          updateRecentFilesMenu();
        }
         else{
           m_Config.removeRecentFile(fChoosen.getAbsolutePath());
        }
    }
    
    /**
     * Exit and the window's close button both end in endApp.
     */
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt){
        endApp();
    }
    
   private void exitForm(java.awt.event.WindowEvent evt) {
      endApp();
    }

   /**
    * Opens the about dialog at a fixed position and size.
    */
   private void AboutShow(java.awt.event.ActionEvent evt){
    	aboutWXT aw = new aboutWXT(this);
    	aw.setBounds(300,300,250,250);
    	aw.setVisible(true);
    }
    
   /**
    * Used only when the interactive help could not be set up in initComponents.
    */
   private void HelpContentShow(java.awt.event.ActionEvent evt){
   	   helpContent hc = new helpContent(this,true);
       hc.setBounds(300,300,420,300);
       hc.setVisible(true);
   }
    
    private void endApp(){
        JInternalFrame[] frames = desktopPane.getAllFrames();
	    for(int ix=0;ix<frames.length;ix++){
            // Each dirty frame is selected and closed. One Cancel ends
            // endApp before any setting is written or the program exits.
            if(((scriptFrame)frames[ix]).getDirty()){
            	m_closeAppIsCanceled = false;
            	// closeMenuItemActionPerformed works on the selected frame, so each dirty frame is
            	// selected first; a vetoed selection is ignored and the close then acts on
            	// whatever frame is selected.
            	try{ frames[ix].setSelected(true); } catch(PropertyVetoException e){}
            	closeMenuItemActionPerformed(null);
            	if(m_closeAppIsCanceled) return;
            }
       }
	   // All settings are handed to the configuration before saveConfig writes them, and
	   // System.exit ends the process whether or not any frames remain open.
	   m_Config.setFrameBounds(getBounds());
	   m_Config.setLayoutIndex(m_currentLayoutIndex);
	   m_Config.setValidationSchema(m_currentSchemaURI);
	   m_Config.setLookAndFeelName(m_currentLookAndFeelName);
	   m_Config.setPaperWidth(m_docPrinter.getPaperWidth());
	   m_Config.setPaperHeight(m_docPrinter.getPaperHeight());
	   m_Config.setPaperOrientation(m_docPrinter.getPaperOrientation());
	  
	   m_Config.saveConfig();
	   System.exit(0);
    }
    
    
    /**
     * Called by the View menu's document entries, whose text is the script path. The first frame
     * whose path compares equal is selected and, if iconified, restored; a vetoed change stops the
     * search.
     */
    public void SelectFrameActionPerformed(java.awt.event.ActionEvent evt) {
        String s = evt.getActionCommand();
        JInternalFrame[] frames = desktopPane.getAllFrames();
        for(int ix=0;ix<frames.length;ix++){
          String mString = ((scriptFrame)frames[ix]).getScriptPath();
          if (s.compareTo(mString)==0){
            JInternalFrame newTop = frames[ix];
            try{
              newTop.setSelected(true);
               if(newTop.isIcon()) newTop.setIcon(false);
               break;
            }
            catch(PropertyVetoException e){break;}
          }
        }
 
    }
  
    /**
     * An inner class so run can call this frame's doConditionalUpdates; the reloads therefore run
     * on this thread, not on the Swing event thread.
     */
    class delayThread extends Thread{//if the mainFrame gets foreground, thread call doConditionalUpdates()
     	/**
     	 * Milliseconds to sleep before the updates; the default of 2 is always replaced by the
     	 * constructor's value.
     	 */
     	int t = 2; //delay-time in ms
     	delayThread(int waitTime){
     		t = waitTime;
     	}
     	 @Override
     	 public void run() {
     		try{
     		    sleep(t);
     			doConditionalUpdates();
     		}
      		catch(Exception e){
      			e.printStackTrace();
     		}
     	}
     }

     /**
      * The title shows the version and build date from the bundle, followed by the frame's script
      * path when a frame is given.
      */
     public void upDateAllCommands(scriptFrame siteF){
     	if (siteF!=null)
     	  setTitle("WXT "+reporter.getBundleString("version")+"-"+reporter.getBundleString("build_date")+"  -   "+ siteF.getScriptPath());
         else
           setTitle("WXT "+reporter.getBundleString("version")+"-"+reporter.getBundleString("build_date"));
 
         //Preprocess-------------------
         boolean atLeastOneIsBusy = false;
         // If any open frame is busy, the whole View menu is disabled further down, so layout,
         // look and document switching wait for the job.
         JInternalFrame[] iFrames = desktopPane.getAllFrames();
         for(int fix=0;fix<iFrames.length;fix++){
        	 if(((scriptFrame)iFrames[fix]).isBusy()) atLeastOneIsBusy = true;
         }
         //update View-menu. L&F
 	    for(int ix=ViewItemsBeforeDocuments-1;ix>0;ix--){
 	    	JMenuItem mi = viewMenu.getItem(ix);
 	    	if (mi!=null){
 	    		String miText = mi.getText(); 
 	    		if(miText!=null) mi.setEnabled(!m_currentLookAndFeelName.equals(miText));
 	    	}
 	    }
 	    
	    viewMenuLayout0.setEnabled(m_currentLayoutIndex!=0);
	    viewMenuLayout1.setEnabled(m_currentLayoutIndex!=1);
	    viewMenuLayout2.setEnabled(m_currentLayoutIndex!=2);
	    viewMenuLayout3.setEnabled(m_currentLayoutIndex!=3);
 
 	   // update the list of open documents in the View-menu
 	   int ix=ViewItemsBeforeDocuments;
 	   // The loop body is only the remove call: every old document entry is removed first, and
 	   // then one entry per open frame is added with its path as text.
 	   while(ix<viewMenu.getItemCount()) 
 		   viewMenu.remove(ix);
 		   JInternalFrame[] frames = desktopPane.getAllFrames();
	       for(ix=0;ix<frames.length;ix++){
 	         String mString = ((scriptFrame)frames[ix]).getScriptPath();
 	         JMenuItem newItem = new JMenuItem(mString);
 	         newItem.addActionListener(new java.awt.event.ActionListener(){
 	         public void actionPerformed(java.awt.event.ActionEvent evt) {
 	       	   SelectFrameActionPerformed(evt);
	           }
 	         });
 	         viewMenu.add(newItem);
 	       }
 
	       viewMenu.setEnabled(!atLeastOneIsBusy);
	       // New and Open are always enabled; Save As and Edit are enabled here and disabled again
	       // just below when no frame is selected or it is busy.
	       newMenuItem.setEnabled(true);
	       jButtonNew.setEnabled(true);
	       openMenuItem.setEnabled(true);
	       jButtonOpen.setEnabled(true);
	       saveAsMenuItem.setEnabled(true);
	        editMenuEdit.setEnabled(true);

 	       // With no selected frame, or a busy one, every document command is disabled and the
 	       // method returns early.
 	       if((siteF==null)||(siteF.isBusy())){
 	   	     validateMenu.setEnabled(false);
 		     buildMenu.setEnabled(false);
 	       	  editMenuEdit.setEnabled(false);
 
 		     saveMenuItem.setEnabled(false);
 		     jButtonSave.setEnabled(false);
 
 		     saveAsMenuItem.setEnabled(false);
 		     closeMenuItem.setEnabled(false);
 		     reloadMenuItem.setEnabled(false);
 		     pageSetupMenuItem.setEnabled(false);
 		     printMenuItem.setEnabled(false);
 		     printPreviewMenuItem.setEnabled(false);
 
 		     parseMenuItem.setEnabled(false);
 		     jButtonParse.setEnabled(false);
 
 		     forcebuildMenuItem.setEnabled(false);
 		     jButtonForceAll.setEnabled(false);
 		     selectionbuildMenuItem.setEnabled(false);
 		      jButtonForceSelected.setEnabled(false); 
 		     updatebuildMenuItem.setEnabled(false);
 		     jButtonUpdate.setEnabled(false);
 		      controlMenu.setEnabled(false);
 	   	   return;
 	      }
 
 	      validateMenu.setEnabled(true);	 
 	      buildMenu.setEnabled(true);
 		  // Save is offered only for a frame with unsaved edits.
 		  saveMenuItem.setEnabled(siteF.getDirty());
 		  jButtonSave.setEnabled(siteF.getDirty());
 
 	      closeMenuItem.setEnabled(true);
 	      reloadMenuItem.setEnabled(true);
 	      pageSetupMenuItem.setEnabled(true);
 	      printMenuItem.setEnabled(true);
 	      printPreviewMenuItem.setEnabled(true);
 	      parseMenuItem.setEnabled(true);
 	      jButtonParse.setEnabled(true);
 		  controlMenu.setEnabled(true);
 		  // Build All and Update need a successful parse with no changes since; Build Selected
 		  // follows only whether something is selected, whatever the parse state.
 		  boolean bSel = siteF.someSelected();
 	      if (siteF.getParseSuccess() && !siteF.getChanged()){
 		    forcebuildMenuItem.setEnabled(true);
 		    jButtonForceAll.setEnabled(true);
 		     selectionbuildMenuItem.setEnabled(bSel);
 		    jButtonForceSelected.setEnabled(bSel);
 		    updatebuildMenuItem.setEnabled(true);
 		    jButtonUpdate.setEnabled(true);
 	      }
 	      else{
 		     forcebuildMenuItem.setEnabled(false);
 		    jButtonForceAll.setEnabled(false);
 		     selectionbuildMenuItem.setEnabled(bSel);
 		    jButtonForceSelected.setEnabled(bSel);
 		    updatebuildMenuItem.setEnabled(false);
 		    jButtonUpdate.setEnabled(false);
 	      }
 
     }
  /**
   * Uses the currently selected frame, which may be null; in that case the document commands are
   * disabled.
   */
  public void upDateAllCommands(){
 	 scriptFrame siteF  = (scriptFrame)desktopPane.getSelectedFrame();
 	 upDateAllCommands(siteF);
  }

  /**
   * Called from delayThread after the application regains focus; each frame's conditionalReload
   * decides whether to reload.
   */
  protected void doConditionalUpdates(){
     JInternalFrame[] siteFrames = desktopPane.getAllFrames();
     for(int ix=0;ix<siteFrames.length;ix++){
    	 if(siteFrames[ix]!=null) ((scriptFrame)siteFrames[ix]).conditionalReload();
     }
  }

  public static void main(String args[]){
 
     // With no arguments the window is shown; otherwise the first argument is the script file and
     // an optional second one is a page ID, and no window is created.
     if ((args==null)||(args.length==0)){
        new mainFrame().setVisible(true);
     }
     else{
        reporter theReporter = new reporter();
        theReporter.clearMessages();
        theReporter.pushMessage("parsing");
        scriptHandler sh = null;
        boolean ok = false;
        String fname = args[0];
        try{
           // A parse failure adds the exception message to the report, prints it, and skips
           // building.
           sh = new scriptHandler(null,fname,theReporter);
           ok = true;
        }
        catch (Exception e){
           theReporter.pushMessage("parsing_fails",e.getMessage());
           System.out.print(theReporter.getReport(fname));
        }
        if(ok){
           theReporter.pushMessage("forced_building");
           // Exactly two arguments build just that page; one argument, or three or more, runs a
           // full forced build, and any extra arguments are ignored. The outcome is pushed as
           // "build_ok" or "build_aborted" before the report is printed.
           if (args.length==2){
               String pageID = args[1];
               if(!sh.buildForcedOnePage(pageID))
                 theReporter.pushMessage("build_aborted");
               else
                 theReporter.pushMessage("build_ok");
           }
           else{
               if(!sh.buildForced(null,null))
                 theReporter.pushMessage("build_aborted");
               else
                 theReporter.pushMessage("build_ok");
           }
           System.out.print(theReporter.getReport(fname));
        }
        // The process exits with status 0 whether parsing or building succeeded or failed.
        System.exit(0);
     }
  }

  /**
   * Returns the same object as getConfigurationProps.
   */
  public props getProperty(){ return m_Config;}
  
  
  }
