package galsator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evtavio.unit;

/**
 * The jobs of a script window, through mainFrame and scriptFrame as the menus call them.
 */
public class windowTest
	{
	@Rule public TemporaryFolder m_tmp=new TemporaryFolder();

	static final String SCRIPT="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wxt version=\"1.0\">\n"
		+"<program name=\"lister\" location=\"/bin/ls\"/>\n<group name=\"g\"><template name=\"t\" location=\"t.html\"/>\n"
		+"<page name=\"p\" location=\"out/p.html\" template=\"t\"/></group>\n</wxt>\n";

	scriptFrame openFrame(String script) throws Exception
		{
		System.setProperty("user.home",m_tmp.newFolder("home").getPath());
		File f=new File(m_tmp.getRoot(),"s.xml");
		Files.write(f.toPath(),script.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(m_tmp.getRoot(),"t.html").toPath(),"<html><body><?_wxt toc?></body></html>".getBytes(StandardCharsets.UTF_8));
		scriptFrame siteF=new scriptFrame(new mainFrame(),0);
		siteF.setScriptPath(f.getPath());
		assertTrue(siteF.doLoad());
		return siteF;
		}

	@Test public void editSaveParseBuild() throws Exception
		{
		scriptFrame siteF=openFrame(SCRIPT);
		assertFalse(siteF.getDirty());
		siteF.getScriptDocument().insertString(siteF.getScriptDocument().getLength(),"<!-- x -->",null);
		assertTrue(siteF.getDirty());
		assertTrue(siteF.getTitle().startsWith("* "));
		assertTrue(siteF.doSave());
		assertFalse(siteF.getDirty());
		assertTrue(new String(Files.readAllBytes(new File(m_tmp.getRoot(),"s.xml").toPath()),"UTF-8").endsWith("<!-- x -->"));
		assertTrue(siteF.doParse());
		assertTrue(siteF.getCurrentReport().contains("p"));
		assertTrue(siteF.doForcedBuild());
		assertTrue(new String(Files.readAllBytes(new File(m_tmp.getRoot(),"out/p.html").toPath()),"UTF-8").contains("<div>p</div>"));
		}

	@Test public void pageRowPopupOffersThePrograms() throws Exception
		{
		scriptFrame siteF=openFrame(SCRIPT);
		assertTrue(siteF.doParse());
		unit group=(unit)siteF.m_pageListModel.getElementAt(0);
		unit page=(unit)siteF.m_pageListModel.getElementAt(1);
		JPopupMenu menu=page.setUpPopMenu(new JPopupMenu(),siteF.getMain());
		assertEquals("lister",((JMenuItem)menu.getComponent(0)).getText());
		assertNull(group.setUpPopMenu(new JPopupMenu(),siteF.getMain()));
		}

	@Test public void validateNamesTheLineOfAnError() throws Exception
		{
		File xsd=new File("src/main/resources/wxtscript.xsd");
		scriptFrame siteF=openFrame(SCRIPT.replace("<page name=\"p\"","<page"));
		siteF.doValidateScript(xsd.toURI());
		assertTrue(siteF.getCurrentReport(),siteF.getCurrentReport().contains("line 5"));
		siteF.setScript(SCRIPT);
		siteF.doValidateScript(xsd.toURI());
		assertFalse(siteF.getCurrentReport(),siteF.getCurrentReport().contains("line"));
		}
	}
