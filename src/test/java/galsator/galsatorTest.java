/*
 * Checks that the settings kept by props are saved to and read back from a file, how the
 * recent-script list orders, limits and removes entries, which files simpleFileFilter accepts, how
 * XMLEditorDocument colours markup, and that the starter script from the examples bundle parses.
 * Before each test, user.home points at a fresh temporary folder, so props finds no settings file
 * unless the test itself saved one there.
 */
package galsator;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.File;
import java.net.URI;
import java.util.ResourceBundle;

import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evtavio.scriptHandler;
import wxtutils.reporter;

/**
 * Tests of the settings, the recent list, the file filter, the editor colouring
 * and the starter script of package galsator.
 */
public class galsatorTest
	{
	/**
	 * JUnit makes a new empty folder before each test and deletes it afterwards, so no settings
	 * are carried from one test to the next.
	 */
	@Rule public TemporaryFolder m_tmp=new TemporaryFolder();
	String m_oldHome;

	/**
	 * The old home is kept so that resetHome can put it back; props objects built after this line
	 * read and write under the temporary folder.
	 */
	@Before public void setHome() { m_oldHome=System.getProperty("user.home"); System.setProperty("user.home",m_tmp.getRoot().getPath()); }
	@After public void resetHome() { System.setProperty("user.home",m_oldHome); }

	//---- props ---------------------------------------------------------
	@Test public void defaultsWithoutFile()
		{
		// The home folder holds no settings file, so every value below is a default.
		props p=new props();
		assertEquals(0,p.getLayoutIndex());
		assertEquals("Metal",p.getLookAndFeelName());
		assertEquals(595.0,p.getPaperWidth(),0.01);
		assertEquals(842.0,p.getPaperHeight(),0.01);
		assertEquals(PageFormat.PORTRAIT,p.getPaperOrientation());
		assertNull(p.getValidationSchema());
		assertNull(p.getRecentFilePath(0));
		assertNull(p.getRecentFile(0));
		}

	@Test public void savedSettingsAreReadBack() throws Exception
		{
		props p=new props();
		p.setFrameBounds(new Rectangle(10,20,700,500));
		p.setLayoutIndex(2);
		p.setLookAndFeelName("Nimbus");
		p.setValidationSchema(new URI("file:/tmp/wxt.xsd"));
		p.setPaperWidth(612.0); p.setPaperHeight(792.0);
		p.setPaperOrientation(PageFormat.LANDSCAPE);
		p.addRecentFile("/a/one.xml"); p.addRecentFile("/b/two.xml");
		// saveConfig reports success and writes .wxt.properties into the home folder; the props
		// built next reads that file.
		assertTrue(p.saveConfig());
		assertTrue(new File(m_tmp.getRoot(),".wxt.properties").exists());

		props q=new props();
		assertEquals(new Rectangle(10,20,700,500),q.getFrameBounds());
		assertEquals(2,q.getLayoutIndex());
		assertEquals("Nimbus",q.getLookAndFeelName());
		assertEquals(new URI("file:/tmp/wxt.xsd"),q.getValidationSchema());
		assertEquals(612.0,q.getPaperWidth(),0.01);
		assertEquals(792.0,q.getPaperHeight(),0.01);
		assertEquals(PageFormat.LANDSCAPE,q.getPaperOrientation());
		// Each addRecentFile puts its path in front, so the path added last comes first.
		assertEquals("/b/two.xml",q.getRecentFilePath(0));
		assertEquals("/a/one.xml",q.getRecentFilePath(1));
		assertNull(q.getRecentFilePath(2));
		// getRecentFile gives the folder of the entry, so "/b/two.xml" yields "/b".
		assertEquals(new File("/b"),q.getRecentFile(0));

		// A null schema that is saved reads back as null, and removing the first entry moves the
		// next one up to index 0.
		q.setValidationSchema(null); q.removeRecentFile("/b/two.xml");
		q.saveConfig();
		props r=new props();
		assertNull(r.getValidationSchema());
		assertEquals("/a/one.xml",r.getRecentFilePath(0));
		assertNull(r.getRecentFilePath(1));
		}

	@Test public void recentListFrontOnceAtMostTen()
		{
		props p=new props();
		// The list keeps only ten entries: after twelve adds it holds f11 down to f2, and f1 and
		// f0 are dropped.
		for(int ix=0;ix<12;ix++) p.addRecentFile("/f"+ix+".xml");
		assertEquals("/f11.xml",p.getRecentFilePath(0));
		assertEquals("/f2.xml",p.getRecentFilePath(9));
		assertNull(p.getRecentFilePath(10));
		// Adding a path that is already listed moves it to the front without a second copy, so f2
		// stays at index 9 and the count stays at ten.
		p.addRecentFile("/f5.xml");
		assertEquals("/f5.xml",p.getRecentFilePath(0));
		assertEquals("/f11.xml",p.getRecentFilePath(1));
		assertEquals("/f2.xml",p.getRecentFilePath(9));
		// A removal shortens the list: f10 moves up to index 1 and index 9 becomes empty.
		p.removeRecentFile("/f11.xml");
		assertEquals("/f10.xml",p.getRecentFilePath(1));
		assertNull(p.getRecentFilePath(9));
		}

	//---- simpleFileFilter ----------------------------------------------
	@Test public void filterAcceptsFoldersAndAddedExtensions() throws Exception
		{
		simpleFileFilter f=new simpleFileFilter();
		f.addExtension("xml");
		f.setDescription("XML-files");
		assertEquals("XML-files",f.getDescription());
		// A folder is accepted whatever its name; for files only the text after the last dot
		// counts, a name with no dot is refused, and the comparison is case-sensitive until "XML"
		// is added as well.
		assertTrue(f.accept(m_tmp.newFolder("sub.txt")));
		assertTrue(f.accept(new File("a.b.xml")));
		assertFalse(f.accept(new File("a.xml.txt")));
		assertFalse(f.accept(new File("xml")));
		assertFalse(f.accept(new File("a.XML")));
		f.addExtension("XML");
		assertTrue(f.accept(new File("a.XML")));
		}

	//---- editor document -----------------------------------------------
	@Test public void documentColoursTokens() throws Exception
		{
		XMLEditorDocument d=new XMLEditorDocument();
		// Character offsets: 2 lies in the tag name "page", 7 in the attribute name "name", 12 on
		// the value x, and 20 inside the comment.
		d.insertString(0,"<page name=\"x\"/><!-- c -->",null);
		assertEquals(REXMLTypes.COLORS[0],StyleConstants.getForeground(d.getCharacterElement(2).getAttributes()));
		assertEquals(REXMLTypes.COLORS[1],StyleConstants.getForeground(d.getCharacterElement(7).getAttributes()));
		assertEquals(REXMLTypes.COLORS[2],StyleConstants.getForeground(d.getCharacterElement(12).getAttributes()));
		assertEquals(REXMLTypes.COLORS[3],StyleConstants.getForeground(d.getCharacterElement(20).getAttributes()));
		// Deleting the first 16 characters removes the whole tag, so the comment starts at offset
		// 0; offset 1 must still have the comment colour.
		d.remove(0,16);
		assertEquals(REXMLTypes.COLORS[3],StyleConstants.getForeground(d.getCharacterElement(1).getAttributes()));
		}

	//---- starter script ------------------------------------------------
	@Test public void starterScriptParses() throws Exception
		{
		String script=ResourceBundle.getBundle("galsator/examples").getString("simple_script");
		File f=new File(m_tmp.getRoot(),"start.xml");
		// The test passes if the constructor throws nothing; start.xml is only a path in the
		// temporary folder and is never written.
		new scriptHandler(script,f.getPath(),new reporter());
		}
	}
