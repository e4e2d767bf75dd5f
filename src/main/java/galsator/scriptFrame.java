/*
 * An internal desktop window that edits one XML script and shows, side by side, the editor, a list
 * of units found by parsing, and a text report. Loading and saving go through accessutils using
 * both the file path and its URI. The dirty flag puts "* " in front of the title. doParse builds a
 * scriptHandler from the editor text and fills the list; startJob runs a parse, a build or a link
 * control on a workThread. Every build and link-control method parses first when no handler exists
 * yet. After state changes the frame asks mainFrame to refresh its commands.
 */
package galsator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URI;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.StyledEditorKit;

import evtavio.scriptHandler;
import evtavio.unit;

import wxtutils.accessutils;
import wxtutils.domer;
import wxtutils.reporter;
import wxtutils.validationErrorHandler;

public class scriptFrame extends javax.swing.JInternalFrame
	{
	/**
	 * Job codes given to startJob and dispatched in workThread.run; any code other than 1 to 4
	 * runs a parse, the same as PARSE.
	 */
	public static final int PARSE=0;
	public static final int BUILD_ALL=1;
	public static final int BUILD_SELECTED=2;
	public static final int BUILD_UPDATED=3;
	public static final int CONTROL_LINKS=4;
	/**
	 * Raised by startJob and by workThread.run, and lowered when the worker finishes, whether it
	 * succeeded or threw; isBusy reports it.
	 */
	boolean m_isBusyWorking=false;
	/** isDirty indicates the script has changed and need saving */
	protected boolean m_isDirty=false;
	/** isChanged indicates that something significant (ex-script) has changes since last parse */
	protected boolean m_isChanged=false;
	/** indicates if the script was successfully parsed
	*/
	protected boolean m_isSuccessfullyParsed=false;
	/** the file-name of the script */
	protected String m_filePath = null;
	/** the file URI */
	protected URI m_theUri = null;
	/** last measured modification time */
	protected long m_lastModificationTime=0;
	/** the script handler */
	protected scriptHandler m_theScriptHandler=null;
	/** handle to the main program */
	protected mainFrame m_main = null;
	/** the pages shown in the page list */
	protected DefaultListModel m_pageListModel=null;
	/** offset used when placing new scriptFrames */
	static int internalFrame_offset=10;
	/** this is used for size when window first laid out */
	boolean firstTimeArranged = true;
	/**  private reporter mgr **/
	protected reporter m_reporter=null;
    /** Creates new form scriptFrame */
    public scriptFrame(mainFrame main,int layoutIndex)
    	{

        // m_main must be set before arrangeComponents, because its first call sizes this frame
        // from getMain().getBounds().
        m_main=main;
        m_isDirty=false; m_isChanged=false;
        m_filePath=null; m_theUri=null;
        m_lastModificationTime=0;
        m_reporter=new reporter();
        // initComponents must come first: it creates the three panels and the progress bar that
        // arrangeComponents places into split panes.
        initComponents();
        arrangeComponents(layoutIndex);
    	}
    /**
     * Emptied and refilled by the clicked unit on each right-click, so it never keeps items from
     * an earlier row.
     */
    private javax.swing.JPopupMenu popMenu;
    private javax.swing.JLabel jLabelList;
    private javax.swing.JLabel jLabelReport;
    private javax.swing.JLabel jLabelScript;
    private javax.swing.JList jListPages;
    private javax.swing.JPanel jPanelList;
    private javax.swing.JPanel jPanelReport;
    private javax.swing.JPanel jPanelScript;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTextArea jTextAreaReport;
    private JXMLEditor jScriptEditor;
    private XMLEditorDocument scriptDocument;
    private StyledEditorKit	theScriptKit;
  	private javax.swing.JProgressBar progBar;

    /**
     * Creates and wires the script, page-list and report panels and the progress bar, but does not
     * add them to the frame; arrangeComponents does that, and can do it again later for another
     * layout.
     */
    public void initComponents()
    { 
      popMenu = new javax.swing.JPopupMenu("Action");
      jPanelScript = new javax.swing.JPanel();
      jLabelScript = new javax.swing.JLabel();
      jScrollPane1 = new javax.swing.JScrollPane();
      theScriptKit = new REXMLTypes.Kit();
      jScriptEditor = new galsator.JXMLEditor(theScriptKit);
      jPanelList = new javax.swing.JPanel();
      jLabelList = new javax.swing.JLabel();
      jScrollPane2 = new javax.swing.JScrollPane();
      jListPages = new javax.swing.JList();
      jPanelReport = new javax.swing.JPanel();
      jLabelReport = new javax.swing.JLabel();
      jScrollPane3 = new javax.swing.JScrollPane();
      jTextAreaReport = new javax.swing.JTextArea();
  	  progBar=new javax.swing.JProgressBar();
  	  progBar.setForeground(Color.YELLOW);
  	  progBar.setVisible(true);

      setClosable(true);
      setIconifiable(true);
      setMaximizable(true);
      setResizable(true);

   // Refreshes the main commands on activation and close, and asks about unsaved changes on close.
   addInternalFrameListener(new simpleInternalFrameListener());
      jPanelScript.setLayout(new java.awt.BorderLayout());

      jPanelScript.setMinimumSize(new java.awt.Dimension(100, 100));
      jPanelScript.setPreferredSize(new java.awt.Dimension(200, 200));
      jLabelScript.setText("Script");
      jLabelScript.setVerticalAlignment(javax.swing.SwingConstants.TOP);
      jLabelScript.setBorder(new javax.swing.border.EtchedBorder());
      jLabelScript.setAutoscrolls(true);
      jPanelScript.add(jLabelScript, java.awt.BorderLayout.NORTH);

      jScrollPane1.setMinimumSize(new java.awt.Dimension(0, 0));
      jScrollPane1.setViewportView(jScriptEditor);
      jPanelScript.add(jScrollPane1, java.awt.BorderLayout.CENTER);

      ((XMLEditorDocument) jScriptEditor.getDocument()).setOwner(this);


      jPanelList.setLayout(new java.awt.BorderLayout());

      jPanelList.setPreferredSize(new java.awt.Dimension(100, 200));
      jPanelList.setMinimumSize(new java.awt.Dimension(0, 0));
      jLabelList.setText("PageList");
      jLabelList.setToolTipText(reporter.getBundleString("page_list"));
      jPanelList.add(jLabelList, java.awt.BorderLayout.NORTH);

      jListPages.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
      jScrollPane2.setViewportView(jListPages);
      jPanelList.add(jScrollPane2, java.awt.BorderLayout.CENTER);

      // Created here so that doParse, which clears this model at its start, always finds one;
      // doParse later swaps in a new model after a successful parse.
      m_pageListModel= new DefaultListModel();
      jListPages.setModel(m_pageListModel);

      jListPages.add(popMenu);
      jListPages.addListSelectionListener(
              new javax.swing.event.ListSelectionListener()
              {
                public void valueChanged(javax.swing.event.ListSelectionEvent evt)
                {
                  jListPagesValueChanged(evt);
                }
              }
      );
      jListPages.addMouseListener(
              new java.awt.event.MouseAdapter()
              {
                    public void mousePressed(java.awt.event.MouseEvent e) {
                        maybeShowPopup(e);
                    }
                   public void mouseReleased(java.awt.event.MouseEvent e) {
                        maybeShowPopup(e);
                   }
                   private void maybeShowPopup(java.awt.event.MouseEvent e)
                   {
                        // Called on both press and release because, depending on the platform,
                        // either event can carry the popup trigger.
                        if (e.isPopupTrigger())
                        {
                            // locationToIndex returns the nearest row even for a point below the
                            // last one, so -1 comes only from an empty list.
                            int index=jListPages.locationToIndex(e.getPoint());
                            if(index==-1) return; // not on a valid row
                            unit theUnit=(unit)jListPages.getModel().getElementAt(index);
                            if(theUnit==null) return;
                            // Left-button triggers are ignored. The menu is shown only when the
                            // unit's setUpPopMenu returns non-null.
                            if(e.getButton()!=MouseEvent.BUTTON1)
                            {
                            popMenu.removeAll();
                            if(theUnit.setUpPopMenu(popMenu,m_main)!=null)
                                popMenu.show(e.getComponent(),
                                       e.getX(), e.getY());
                            } // end if not left button
                        } // end if popup going up
                   } // end method
              } // end mouseAdapter
      ); // end add Mouse Listener

      jPanelReport.setLayout(new java.awt.BorderLayout());

      jPanelReport.setMinimumSize(new java.awt.Dimension(0, 0));
      jPanelReport.setPreferredSize(new java.awt.Dimension(100, 100));
      jLabelReport.setText("Report");
      jPanelReport.add(jLabelReport, java.awt.BorderLayout.NORTH);

      jScrollPane3.setViewportView(jTextAreaReport);
      jPanelReport.add(jScrollPane3, java.awt.BorderLayout.CENTER);

      // The report uses narrow tabs, so indented report lines stay readable in the small panel.
      jTextAreaReport.setTabSize(2);
      jTextAreaReport.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));

    } // end initComponents


   /**
    * Returns at once; the job runs later on a workThread, and its result is seen only in the
    * report area and the page list.
    */
   public void startJob(int job)
    {
        // A new job is ignored while m_isBusyWorking is set; the flag is raised here, before the
        // worker thread starts, and again inside it.
        if(!m_isBusyWorking)
        {
            m_isBusyWorking=true;
            // Example: startJob(BUILD_SELECTED) makes workThread(2,2), which sleeps 2 ms and then
            // calls doSelectedForcedBuild.
            workThread t=new workThread(2,job); // sleep time usually for waiting for events to process
            t.setPriority(Thread.NORM_PRIORITY);
            t.start();
        }
    }
	public boolean isBusy() { return m_isBusyWorking; }

	public JEditorPane getScriptEditorPane() { return jScriptEditor; }

	/**
	 * Returns the same bar each time. The build and link-control methods pass it to the
	 * scriptHandler and call hideProgressBar once the handler returns.
	 */
	public JProgressBar showProgressBar()
		{
		progBar.setVisible(true);
		progBar.setStringPainted(true);
		progBar.setBorderPainted(true);
		return progBar;
		}

	/**
	 * The bar stays in the layout; only its text and border are turned off and its value goes back
	 * to 0, so the next job starts from an empty bar.
	 */
	public void hideProgressBar()
		{
		progBar.setStringPainted(false);
		progBar.setBorderPainted(false);
		progBar.setValue(0);
		}




	/**
	 * Rebuilds the content pane around new split panes and reuses the existing panels. Modes 1, 2
	 * and 3 choose a layout and any other value uses the default one. On later calls the frame
	 * keeps its bounds and its iconified and maximized state; the first call places it in a
	 * cascade inside the main window.
	 */
	public void arrangeComponents(int layoutMode)
		{
		JSplitPane jSplitPane1= new javax.swing.JSplitPane();
		JSplitPane jSplitPane2= new javax.swing.JSplitPane();
		JPanel jPanelx=new JPanel();

		// isIcon and isMaximum are read only after the first arrangement; before that the frame
		// has no state worth restoring.
		boolean asIcon=false, asMax=false;
		if(!firstTimeArranged)
			{
			asIcon=isIcon();
			asMax=isMaximum();
			}
		Rectangle oldR=getBounds();
		// Clearing the pane first drops the old split panes, so each panel ends up inside exactly
		// one new split pane.
		getContentPane().removeAll();
		switch(layoutMode)
			{
			// Script above page list on the left, report on the right; for a split pane, top and
			// left mean the same slot, as do bottom and right.
			case 1: // side by side lower
      	jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
              jSplitPane1.setRightComponent(jPanelList);
              jSplitPane1.setLeftComponent(jPanelScript);

				  jPanelx.setLayout(new BorderLayout());
				  jPanelx.add(jSplitPane1,BorderLayout.CENTER);

      			jSplitPane2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
              jSplitPane2.setBottomComponent(jPanelReport);
              jSplitPane2.setTopComponent(jPanelx);
              getContentPane().add(jSplitPane2,java.awt.BorderLayout.CENTER);
              getContentPane().add(progBar,java.awt.BorderLayout.NORTH);
				  hideProgressBar();
				  break;

			// Script on the left; on the right the report sits above the page list.
			case 2: // side by side upper
      	jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
              jSplitPane1.setLeftComponent(jPanelScript);
      	jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
              jSplitPane2.setLeftComponent(jPanelReport);
              jSplitPane2.setRightComponent(jPanelList);
				  jPanelx.setLayout(new BorderLayout());
				  jPanelx.add(jSplitPane2,BorderLayout.CENTER);
              jSplitPane1.setRightComponent(jPanelx);
              getContentPane().add(jSplitPane1,java.awt.BorderLayout.CENTER);
              getContentPane().add(progBar,java.awt.BorderLayout.NORTH);
				  hideProgressBar();
				  break;

			// Like layout 2, but with the page list above the report.
			case 3:
      	jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
              jSplitPane1.setLeftComponent(jPanelScript);
      	jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
              jSplitPane2.setLeftComponent(jPanelList);
              jSplitPane2.setRightComponent(jPanelReport);
				  jPanelx.setLayout(new BorderLayout());
				  jPanelx.add(jSplitPane2,BorderLayout.CENTER);
              jSplitPane1.setRightComponent(jPanelx);
              getContentPane().add(jSplitPane1,java.awt.BorderLayout.CENTER);
              getContentPane().add(progBar,java.awt.BorderLayout.NORTH);
				  hideProgressBar();
				  break;
			// Script on top; below it the page list is on the left and the report on the right.
			default: // any other layout
      	jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
              jSplitPane1.setLeftComponent(jPanelScript);

      	jSplitPane2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
              jSplitPane2.setLeftComponent(jPanelList);
              jSplitPane2.setRightComponent(jPanelReport);
				  jPanelx.setLayout(new BorderLayout());
				  jPanelx.add(jSplitPane2,BorderLayout.CENTER);
              jSplitPane1.setRightComponent(jPanelx);
              getContentPane().add(jSplitPane1,java.awt.BorderLayout.CENTER);
              getContentPane().add(progBar,java.awt.BorderLayout.NORTH);
				  hideProgressBar();
				  break;
			} // end switch layout
		// Re-layout of a frame that is already shown: the old bounds are put back and pack sizes
		// the frame to the new layout, then the maximized and iconified states are restored; a
		// vetoed change is ignored.
		if(!firstTimeArranged)
			{
			setBounds(oldR);
			setLocation(oldR.x, oldR.y);
        	 	pack();
			 try { setMaximum(asMax); } catch(PropertyVetoException e) {;};
			 try { setIcon(asIcon); } catch(PropertyVetoException e) {;};
			}
		else
			{
			// Cascade on first layout: the shared offset grows by 20 per new frame and goes back
			// to 10 once it passes two thirds of the main window's width or height. Example: for a
			// 900x600 main window and offset 10, the offset becomes 30 and the bounds are (30, 30,
			// 580, 380); at 410 it passes 400 and goes back to 10.
			Rectangle mainR=getMain().getBounds();
			firstTimeArranged=false;
			internalFrame_offset+=20;
			if( (internalFrame_offset>(2*mainR.width/3)) ||
			    (internalFrame_offset>(2*mainR.height/3)) )
				internalFrame_offset=10;
        	 	pack();
    		 	setBounds(internalFrame_offset,internalFrame_offset,
			2*(mainR.width-internalFrame_offset)/3,2*(mainR.height-internalFrame_offset)/3);
			}

		}



    /**
     * Any change of selection, including clearing it, lets mainFrame refresh the commands, which
     * may depend on someSelected.
     */
    private void jListPagesValueChanged(javax.swing.event.ListSelectionEvent evt)
    {
            m_main.upDateAllCommands(this);
    }

    /**
     * getSelectedIndex returns -1 when no row is selected.
     */
    public boolean someSelected()
    	{
       return jListPages.getSelectedIndex()!=-1;
    	}

	public XMLEditorDocument getScriptDocument()
		{
		return (XMLEditorDocument) jScriptEditor.getDocument();
		}
	public JXMLEditor getScriptEditor() { return jScriptEditor;}
	/**
	 * Marks the script as changed since the last parse but not as needing a save; doLoad still
	 * calls setDirty(false) again after this.
	 */
	public void setScript(String s)
		{
		setChanged(true);
		setDirty(false);
		jScriptEditor.setText(s);
		jScriptEditor.setCaretPosition(0);
		}
	public String getScript(){ return jScriptEditor.getText();}

	/**
	 * The URI is built with a null base, and the path itself is kept even when conversion fails.
	 */
	public void setScriptPath(String filename) { m_filePath=filename; m_theUri=null;
		// On a failed conversion m_theUri stays null, so no save or load goes to an older file.
		try { m_theUri=accessutils.makeAbsoluteURI(m_filePath,null); }
		catch(Exception e) {System.out.println("siteFrame:setScriptPath -bad URI from: "+m_filePath);}
			}
	public String getScriptPath() { return m_filePath;}
	public URI getScriptPathAsURI() { return m_theUri;}
	public String getCurrentReport(){ return jTextAreaReport.getText();}
	public void setModifiedTime(long t){ m_lastModificationTime=t;}
    public long getModifiedTime(){ return m_lastModificationTime;}
public void setChanged(boolean b){ m_isChanged=b;}
	public boolean getChanged(){ return m_isChanged;}
public boolean getDirty(){ return m_isDirty;}
public void clearPageList() { ((DefaultListModel)jListPages.getModel()).clear(); }
public reporter getReporter() { return m_reporter;}
public void clearReportField()
    {
      m_reporter.clearMessages();
      jTextAreaReport.setText("");
    }
/**
 * Keeps the title in step with the flag. Example: "a.xml" becomes "* a.xml" when made dirty and
 * "a.xml" again when cleaned. Setting true while already dirty leaves the title unchanged. Making
 * the script dirty also marks it changed, but cleaning it does not clear changed.
 */
public void setDirty(boolean b)
    {
      String tempTitle=getTitle();
        if(tempTitle.startsWith("*")) tempTitle=tempTitle.substring(2);
        if(b) {
            setChanged(true);
             if(!m_isDirty) setTitle("* "+tempTitle); // we made dirty
        }
        else setTitle(tempTitle);
        m_isDirty=b;
      m_main.upDateAllCommands(this);
    }
public void setParseSuccess(boolean b){ m_isSuccessfullyParsed=b;}
public boolean getParseSuccess(){ return m_isSuccessfullyParsed;}
public mainFrame getMain() { return m_main;}

    public boolean doSave()
    {
        // Both the path and its URI are needed. setScriptPath leaves the URI null when
        // conversion fails.
        if(m_filePath==null) return false;
        if(m_theUri==null) return false;
        // On success the title is reset to the bare path, which drops the "* " mark, and the time
        // is taken from a local File. File.lastModified gives 0 for a missing file, so a later
        // reload check would see any real time as newer.
        String script=getScript();
        if(accessutils.saveTextFile(m_theUri,script))
            {
            setDirty(false);
            setTitle(m_filePath);
            try
                {
                File f = new File(m_filePath);
                setModifiedTime(f.lastModified());
                return true;
                }
            catch(Exception ex) { return false; }
             }
        else return false;

    }


    /**
     * Shows a wait cursor on the main window and restores it on both the success and the failure
     * path. The modification time is read from the URI so that conditionalReload has something to
     * compare against. The page list and report are cleared because they describe the old text. On
     * failure the path is also removed from the recent-file list.
     */
    public boolean doLoad()
    {
        if(m_filePath==null) return false;
        getMain().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
			{
			String s=accessutils.getTextFile(m_theUri);
			setScript(s);
			setDirty(false);
			setTitle(m_filePath);
			setModifiedTime(accessutils.getModificationTime(m_theUri));
			clearPageList(); clearReportField();
			}
		catch(Exception ex)
			{
      	JOptionPane.showMessageDialog(getMain(), "Cannot load: "+m_filePath, "", JOptionPane.WARNING_MESSAGE);

			getMain().getConfigurationProps().removeRecentFile(m_filePath);
			getMain().getContentPane().setCursor(Cursor.getDefaultCursor());
			return false;
			}
		getMain().getContentPane().setCursor(Cursor.getDefaultCursor());
		return true;
    }


/**
 * Asks only when the file on disk is newer than the recorded time. Example: recorded 1000, now
 * 2000: Yes reloads, and No stores 2000, so the same change is not asked about again.
 */
public void conditionalReload()
    {
    if(m_filePath!=null)
        {
        long t=accessutils.getModificationTime(m_theUri);
        if(t>m_lastModificationTime)
            {
             int result;
              result = JOptionPane.showConfirmDialog(
                getMain(),this.m_filePath+": "+reporter.getBundleString("external_change"),"",JOptionPane.YES_NO_OPTION);
              if(result==JOptionPane.YES_OPTION) this.doLoad(); else setModifiedTime(t);
            }
        }
    }

    /**
     * Validation problems are collected into m_reporter through the validationErrorHandler and
     * shown in the report; the method returns true whether or not problems were found.
     */
    public boolean doValidateScript(URI schemaURI)
    {
          m_reporter.clearMessages();
          m_reporter.pushSimpleMessage("Validating");
          domer.ValidateString(getScript(),schemaURI,new validationErrorHandler(m_reporter));
          m_reporter.pushSimpleMessage("Validated");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          return true;
    }
    /**
     * The old list is emptied before parsing, so a failed parse leaves the list empty. On failure
     * the handler is set to null, so the next build parses again. On success the flags and
     * commands are updated before the new list is filled.
     */
    public boolean doParse()
    {
      this.m_reporter.clearMessages();
      if(m_pageListModel!=null) {m_pageListModel.clear(); jListPages.setModel(m_pageListModel);}
      this.m_reporter.pushMessage("parsing");	  
      try{ m_theScriptHandler=new scriptHandler(jScriptEditor.getText(),m_filePath, m_reporter); }
      catch (Exception e) {m_theScriptHandler=null;
                          setParseSuccess(false);
                          m_reporter.pushMessage("parsing_fails",e.getMessage());
                          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
                          return false; }
      m_reporter.pushMessage("ok_ready_to_build");
      jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
      setParseSuccess(true);
      setChanged(false);
      m_main.upDateAllCommands(this);
      Vector list=m_theScriptHandler.getFileList();
      int page_count=0;
      m_pageListModel=new DefaultListModel();
      // Every unit goes into the list, but only those of type "PAGE" are counted. Example: 5 units
      // of which 3 are pages gives a header built from the count "3".
      for(int ix=0;ix<list.size();ix++)
        { if( ((unit)list.elementAt(ix)).getType().compareTo("PAGE")==0) page_count++;
          m_pageListModel.addElement(list.elementAt(ix));}
      jListPages.setModel(m_pageListModel);
      String header=reporter.getBundleString("pagelist",String.valueOf(page_count));
      jLabelList.setText(header);
      return true;
    }



    /**
     * Runs one job: it raises the busy flag, refreshes the commands, sleeps t milliseconds, then
     * dispatches on theJob.
     */
    class workThread extends Thread
    {
        int t=2; int theJob=0;
        workThread(int waitTime, int job) { t=waitTime; theJob=job;}
        public void run() 
        {
            try
            {
                m_isBusyWorking=true;
                getMain().upDateAllCommands();
                sleep(t);
                switch(theJob)
                    {
                    case BUILD_ALL: doForcedBuild(); break;
                    case BUILD_SELECTED: doSelectedForcedBuild(); break;
                    case BUILD_UPDATED: doUpdateBuild(); break;
                    case CONTROL_LINKS: doLinkControl(); break; 
                    case PARSE:
                    default: doParse(); break;
                    }
              m_isBusyWorking=false;
              getMain().upDateAllCommands();

            }
            catch(Exception e)
                {
                e.printStackTrace();
                }
            // Runs after the catch as well, so the busy flag is lowered even when the job threw,
            // and new jobs can start again.
            m_isBusyWorking=false;
            getMain().upDateAllCommands();
        }
      }

    /**
     * Reuses the handler from the last successful parse if there is one; otherwise it parses
     * first. That parse clears the reporter again, so the opening message is not in the report.
     */
    public boolean doForcedBuild()
    {
      m_reporter.clearMessages();
      m_reporter.pushMessage("forced_building");
      if(m_theScriptHandler==null) if(!doParse()) return false;
      if(m_theScriptHandler.buildForced(showProgressBar(),null)) // build all
          {
          m_reporter.pushMessage("build_ok");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return true;
          }
      else
          {
          m_reporter.pushMessage("build_aborted");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return false;
          }
    }
    public boolean doSelectedForcedBuild()
    {
      m_reporter.clearMessages();
      m_reporter.pushMessage("forced_building_selected");
      if(m_theScriptHandler==null) if(!doParse()) return false;
      // The selected rows are copied in list order. Example: rows 0 and 2 selected gives a vector
      // of those two units; with no selection the vector is empty rather than null.
      Vector unitList=new Vector(10,10);
      Object units[]= jListPages.getSelectedValues();
      for(int pix=0;pix<units.length;pix++)
          unitList.add(units[pix]);
      if(m_theScriptHandler.buildForced(showProgressBar(),unitList)) // build selected
          {
          m_reporter.pushMessage("build_ok");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return true;
          }
      else
          {
          m_reporter.pushMessage("build_aborted");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return false;
          }
    }
    /**
     * Shows controlDialog and reads its choices once setVisible returns. It stops with no report
     * if the user declines or if no tag and attribute pairs were chosen. The parse happens only
     * after the dialog has been accepted.
     */
    public void doLinkControl()
    {
        controlDialog cD=new controlDialog(getMain(),this);
        cD.setBounds(300,220,350,220);
        cD.setVisible(true);
        if(!cD.doTheJob()) return;
        Vector theJobList=cD.getTagAttList();
        if(theJobList.size()==0) return; // nothing to control
        boolean doExternals= cD.getExternalCheck();
        m_reporter.clearMessages();
        m_reporter.pushMessage("control_links_selected");
        if(m_theScriptHandler==null) if(!doParse()) return;
        if(m_theScriptHandler.controlLinks(theJobList,showProgressBar(),doExternals)) // control links
          {
          m_reporter.pushMessage("control_finished");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return;
          }
        else
          {
          m_reporter.pushMessage("control_aborted");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return;
          }
    }

    /**
     * Passes only the progress bar; unlike the forced builds it gives no unit list, and the
     * handler itself decides what counts as updated.
     */
    public boolean doUpdateBuild()
    {
      m_reporter.clearMessages();
      m_reporter.pushMessage("update_building_selected");
      if(m_theScriptHandler==null) if(!doParse()) return false;
      if(m_theScriptHandler.buildUpdated(showProgressBar())) // build updated
          {
          m_reporter.pushMessage("build_ok");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return true;
          }
      else
          {
          m_reporter.pushMessage("build_aborted");
          jTextAreaReport.setText(m_reporter.getReport(getScriptPath()));
          hideProgressBar();
          return false;
          }
    }


 	/**
 	 * Ties the frame's life cycle to mainFrame's command refresh and to a save prompt when a dirty
 	 * frame is closed.
 	 */
 	protected class simpleInternalFrameListener implements InternalFrameListener
  	{
  	public void internalFrameActivated(InternalFrameEvent internalFrameEvent)
    	{
    	// called when clicked or dragged
    	getMain().upDateAllCommands();
    	}
  	public void internalFrameClosed(InternalFrameEvent internalFrameEvent)
    	{
    	// evt occurs after frame has been removed
      	getMain().upDateAllCommands();
   	}
  	/**
  	 * The close operation is reset to DISPOSE_ON_CLOSE on every attempt, so a frame kept open by
  	 * an earlier Cancel can still close later.
  	 */
  	public void internalFrameClosing(InternalFrameEvent internalFrameEvent)
    	{
    	// called when x box clicked before closing; a clean frame closes
    	setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    	if(getDirty())
    		{
    		int result;
    		String msg;
			// An unsaved script has no path, so its dirty title "* name" is cut after two
			// characters to give the plain name.
			if(getScriptPath()!=null)
				msg=reporter.getBundleString("save_before_close",getScriptPath());
			else msg=reporter.getBundleString("save_before_close",getTitle().substring(2));
    		// Three choices: Yes saves, then closes; No closes without saving; Cancel keeps the
    		// frame open.
    		result = JOptionPane.showConfirmDialog(getMain(),msg,"-",JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel, a dismissed dialog and a failed save set DO_NOTHING_ON_CLOSE so the frame
			// stays open. Yes and No close it, and only Yes saves first.
			if(result== JOptionPane.CANCEL_OPTION || result==JOptionPane.CLOSED_OPTION
				|| (result==JOptionPane.YES_OPTION && !doSave()))
				{setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);	return; }
			}
    	}
  	public void internalFrameDeactivated(InternalFrameEvent internalFrameEvent){}
  	public void internalFrameDeiconified(InternalFrameEvent internalFrameEvent){}
  	public void internalFrameIconified(InternalFrameEvent internalFrameEvent){}
  	public void internalFrameOpened(InternalFrameEvent internalFrameEvent){}
	} // end internal listener class

} // end class
