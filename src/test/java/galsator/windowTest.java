/*
 * Runs the jobs of script windows the way the menus start them: dirty marking, saving, parsing,
 * building, the questions asked on close and on exit, the popup menu on page rows and schema
 * validation. Each test has its own home folder and a template t.html in the temporary root, and
 * openFrame loads a script from that root into a frame on the shown main window. A confirmation
 * dialog blocks the call that shows it, so answerNextDialog must start its answering thread before
 * the test dispatches the close or exit.
 */
package galsator;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of a script window, through mainFrame and scriptFrame as the menus call them.
 */
public class windowTest
	{
	@Rule public TemporaryFolder m_tmp=new TemporaryFolder();
	/**
	 * A new main window is made before each test and disposed after it.
	 */
	mainFrame m_main;

	static final String SCRIPT="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xdoc version=\"1.0\">\n"
		+"<program name=\"lister\" location=\"/bin/ls\"/>\n<group name=\"g\"><template name=\"t\" location=\"t.html\"/>\n"
		+"<page name=\"p\" location=\"out/p.html\" template=\"t\"/></group>\n</xdoc>\n";

	@Before public void makeMain() throws Exception
		{
		// Home is set before mainFrame is built, so any settings it reads come from this empty
		// folder.
		System.setProperty("user.home",m_tmp.newFolder("home").getPath());
		// The template body holds only a _wxt toc instruction; editSaveParseBuild expects the
		// built page to contain a div with the page name.
		Files.write(new File(m_tmp.getRoot(),"t.html").toPath(),"<html><body><?_wxt toc?></body></html>".getBytes(StandardCharsets.UTF_8));
		m_main=new mainFrame();
		}

	@After public void closeMain() { m_main.dispose(); }

	/** Loads the script from a file of that name into a frame of the shown main window, as File > Open does. */
	scriptFrame openFrame(String name,String script) throws Exception
		{
		File f=new File(m_tmp.getRoot(),name);
		Files.write(f.toPath(),script.getBytes(StandardCharsets.UTF_8));
		scriptFrame siteF=new scriptFrame(m_main,0);
		siteF.setScriptPath(f.getPath());
		// Loading must succeed before the frame is placed on the desktop pane, which is the first
		// component of the content pane.
		assertTrue(siteF.doLoad());
		m_main.setVisible(true);
		((JDesktopPane)m_main.getContentPane().getComponent(0)).add(siteF);
		siteF.show();
		return siteF;
		}

	void makeDirty(scriptFrame siteF) throws Exception
		{
		// Appending at the end marks the frame dirty and lets the save test check how the file
		// ends.
		siteF.getScriptDocument().insertString(siteF.getScriptDocument().getLength(),"<!-- x -->",null);
		}

	/** Answers the next dialog with the option, as a user clicks it; the array gets its message. */
	String[] answerNextDialog(final int option)
		{
		// The one-element array is shared with the thread; it stays null until a dialog is found,
		// and the caller reads it after its blocking call returns.
		final String[] message=new String[1];
		new Thread(() -> {
			// Polls at most 50 times at 100 ms intervals, about five seconds, and stops once a
			// message has been taken.
			for(int i=0;i<50&&message[0]==null;i++)
				{
				for(Window w:Window.getWindows())
					if(w instanceof JDialog&&w.isShowing())
						{
						// Takes the first component of the dialog's content pane to be its option
						// pane.
						JOptionPane pane=(JOptionPane)((JDialog)w).getContentPane().getComponent(0);
						message[0]=String.valueOf(pane.getMessage());
						// Setting the value of the option pane closes its dialog with that answer;
						// the call runs on the event thread.
						SwingUtilities.invokeLater(() -> pane.setValue(option));
						}
				try { Thread.sleep(100); } catch(InterruptedException e) { return; }
				}
			}).start();
		return message;
		}

	@Test public void editSaveParseBuild() throws Exception
		{
		scriptFrame siteF=openFrame("s.xml",SCRIPT);
		assertFalse(siteF.getDirty());
		makeDirty(siteF);
		assertTrue(siteF.getDirty());
		// The "* " title prefix shows unsaved changes.
		assertTrue(siteF.getTitle().startsWith("* "));
		assertTrue(siteF.doSave());
		assertFalse(siteF.getDirty());
		assertTrue(new String(Files.readAllBytes(new File(m_tmp.getRoot(),"s.xml").toPath()),"UTF-8").endsWith("<!-- x -->"));
		assertTrue(siteF.doParse());
		// After parsing, the report is expected to mention the page name p.
		assertTrue(siteF.getCurrentReport().contains("p"));
		assertTrue(siteF.doForcedBuild());
		assertTrue(new String(Files.readAllBytes(new File(m_tmp.getRoot(),"out/p.html").toPath()),"UTF-8").contains("<div>p</div>"));
		}

	@Test public void exitAsksAboutADirtyScriptThatIsNotSelected() throws Exception
		{
		// Only the frame that is not selected is dirty, so the exit must look at every frame, not
		// just the selected one, and name a.xml in its question.
		scriptFrame dirty=openFrame("a.xml",SCRIPT);
		scriptFrame clean=openFrame("b.xml",SCRIPT);
		makeDirty(dirty);
		clean.setSelected(true);
		String[] asked=answerNextDialog(JOptionPane.CANCEL_OPTION);
		m_main.dispatchEvent(new WindowEvent(m_main,WindowEvent.WINDOW_CLOSING));  // Cancel stops the exit
		assertTrue(asked[0],asked[0].contains("a.xml"));
		assertFalse(dirty.isClosed());
		answerNextDialog(JOptionPane.CLOSED_OPTION);  // Escape stops it too
		m_main.dispatchEvent(new WindowEvent(m_main,WindowEvent.WINDOW_CLOSING));
		assertFalse(dirty.isClosed());
		File f=new File(m_tmp.getRoot(),"a.xml");
		assertTrue(f.delete()&&f.mkdir());  // Yes, but the save fails
		answerNextDialog(JOptionPane.YES_OPTION);
		m_main.dispatchEvent(new WindowEvent(m_main,WindowEvent.WINDOW_CLOSING));
		assertFalse(dirty.isClosed());
		}

	@Test public void windowCloseBoxAsksWhenDirtyAndClosesWhenClean() throws Exception
		{
		// The same three answers as on exit, now through the frame's close box; none of them
		// closes the frame.
		scriptFrame siteF=openFrame("s.xml",SCRIPT);
		makeDirty(siteF);
		answerNextDialog(JOptionPane.CANCEL_OPTION);
		siteF.doDefaultCloseAction();
		assertFalse(siteF.isClosed());
		answerNextDialog(JOptionPane.CLOSED_OPTION);
		siteF.doDefaultCloseAction();
		assertFalse(siteF.isClosed());
		File f=new File(m_tmp.getRoot(),"s.xml");
		assertTrue(f.delete()&&f.mkdir());  // Yes, but the save fails
		answerNextDialog(JOptionPane.YES_OPTION);
		siteF.doDefaultCloseAction();
		assertFalse(siteF.isClosed());
		// With the folder gone, the save succeeds, and a clean frame closes without asking.
		assertTrue(f.delete());
		assertTrue(siteF.doSave());
		siteF.doDefaultCloseAction();
		assertTrue(siteF.isClosed());
		}

	@Test public void pageRowPopupOffersTheProgramsAfterAGroupRow() throws Exception
		{
		scriptFrame siteF=openFrame("s.xml",SCRIPT);
		assertTrue(siteF.doParse());
		// The list and its popup are private, so reflection reads them.
		Field list=scriptFrame.class.getDeclaredField("jListPages"),popup=scriptFrame.class.getDeclaredField("popMenu");
		list.setAccessible(true);
		popup.setAccessible(true);
		JList rows=(JList)list.get(siteF);
		for(int row=0;row<2;row++)  // the group row shows nothing, the page row the programs
			{
			Rectangle r=rows.getCellBounds(row,row);
			// A right-button press inside the cell, marked as a popup trigger.
			rows.dispatchEvent(new MouseEvent(rows,MouseEvent.MOUSE_PRESSED,0,InputEvent.BUTTON3_DOWN_MASK,r.x+2,r.y+2,1,true,MouseEvent.BUTTON3));
			assertEquals(row==1,((JPopupMenu)popup.get(siteF)).isVisible());
			}
		// The first item carries the name of the single program in SCRIPT.
		assertEquals("lister",((JMenuItem)((JPopupMenu)popup.get(siteF)).getComponent(0)).getText());
		}

	@Test public void validateNamesTheLineOfAnError() throws Exception
		{
		// The schema path is resolved against the working directory.
		File xsd=new File("src/main/resources/wxtscript.xsd");
		scriptFrame siteF=openFrame("s.xml",SCRIPT.replace("<page name=\"p\"","<page"));
		siteF.doValidateScript(xsd.toURI());
		assertTrue(siteF.getCurrentReport(),siteF.getCurrentReport().contains("line 5"));
		// The starter script is expected to validate with no errors, so the new report contains no
		// line reference.
		siteF.setScript(ResourceBundle.getBundle("galsator/examples").getString("simple_script"));
		siteF.doValidateScript(xsd.toURI());
		assertFalse(siteF.getCurrentReport(),siteF.getCurrentReport().contains("line"));
		}
	}
