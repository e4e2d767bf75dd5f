package wxtutils;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.xpath.XPathAPI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
* Tests of the wxtutils package.
*/
public class wxtutilsTest
{
    @Rule public TemporaryFolder m_tmp = new TemporaryFolder();
    //-------------------------------------------------------------------------------------------------//
    @Test public void makeAbsoluteURI() throws Exception
    {
    URI cwd = new File(System.getProperty("user.dir")).toURI();
    assertEquals(cwd.resolve("example/site.xml"), accessutils.makeAbsoluteURI("example/site.xml",null));
    assertEquals(cwd.resolve("rel/a.html"), accessutils.makeAbsoluteURI("a.html","rel"));
    assertEquals("file:/base/dir/x/y.html", accessutils.makeAbsoluteURI("x/y.html","/base/dir").toString());
    assertEquals("file:/base/dir/sub/a.html", accessutils.makeAbsoluteURI(" sub\\a.html ","\\base\\dir\\").toString());
    assertEquals("file:/base/up.html", accessutils.makeAbsoluteURI("../up.html","/base/dir").toString());
    assertEquals("file:/base/dir/a.html", accessutils.makeAbsoluteURI("a.html","file:/base/dir").toString());
    assertEquals("file:/abs/p.html", accessutils.makeAbsoluteURI("/abs/p.html","/base").toString());
    assertEquals("file:/C:/web/s.xml", accessutils.makeAbsoluteURI("C:\\web\\s.xml",null).toString());
    assertEquals("http://host/x.html?a=1", accessutils.makeAbsoluteURI("http://host/x.html?a=1","/base").toString());
    try { accessutils.makeAbsoluteURI("http://host/a b",null); fail("bad address accepted"); }
    catch (Exception e) { }
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void legalDating() throws Exception
    {
    accessutils.setToDay();
    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    assertTrue(accessutils.legalDating(today,today));
    assertTrue(accessutils.legalDating("10300829","30000000"));
    assertFalse(accessutils.legalDating("29991231","30000000"));
    assertFalse(accessutils.legalDating("10300829","20000101"));
    String[] bad = {"2024-1-1","abc","2024010"};
    for (int ix=0;ix<bad.length;ix++)    {
        try { accessutils.legalDating(bad[ix],"30000000"); fail("accepted " + bad[ix]); }
        catch (Exception e) { }
        }
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void textHelpers() throws Exception
    {
    HashMap m = accessutils.parseNameValues("(p='v 1', q = 'w' ,r='')",'\'');
    assertEquals(3, m.size());
    assertEquals("v 1", m.get("p"));
    assertEquals("w", m.get("q"));
    assertEquals("", m.get("r"));
    assertEquals(new URI("../b/q.html"), accessutils.getRelativeUri(new URI("file:/s/a/p.html"),new URI("file:/s/b/q.html")));
    assertEquals(new URI("q.html"), accessutils.getRelativeUri(new URI("file:/s/a/p.html"),new URI("file:/s/a/q.html")));
    assertEquals(new URI("c/q.html"), accessutils.getRelativeUri(new URI("file:/s/p.html"),new URI("file:/s/c/q.html")));
    assertEquals(new URI("../../q.html"), accessutils.getRelativeUri(new URI("file:/s/a/b/p.html"),new URI("file:/s/q.html")));
    URI other = new URI("http://h/s/b/q.html");
    assertSame(other, accessutils.getRelativeUri(new URI("file:/s/a/p.html"),other));
    assertEquals("ISO-8859-1", accessutils.findEncoding("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>",null));
    assertEquals("utf-16", accessutils.findEncoding("<?xml version='1.0' encoding='utf-16' ?>",null));
    assertEquals("X", accessutils.findEncoding("<a encoding=\"ISO-8859-1\"/>","X"));
    assertEquals("UTF-8", accessutils.findEncoding("<a/>",null));
    assertEquals("a/b", accessutils.cleanUp(" a\\b "));
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void textFiles() throws Exception
    {
    String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>\u00e5\u00e4\u00f6</a>";
    File f = new File(m_tmp.getRoot(),"new/sub/f.xml");
    assertTrue(accessutils.saveTextFile(f.toURI(),latin));
    assertEquals(latin.length(), Files.readAllBytes(f.toPath()).length);  // one byte a character
    assertEquals(latin, accessutils.getTextFile(f.toURI()));
    String plain = "<a>\u00e5</a>";
    File g = new File(m_tmp.getRoot(),"g.xml");
    assertTrue(accessutils.saveTextFile(g.toURI(),plain));
    assertEquals(plain.length()+1, Files.readAllBytes(g.toPath()).length);  // UTF-8
    assertEquals(plain, accessutils.getTextFile(g.toURI()));
    assertFalse(accessutils.saveTextFile(new File(g,"under/a/file.xml").toURI(),plain));
    assertTrue(accessutils.getModificationTime(g.toURI())>0);
    assertEquals(0, accessutils.getModificationTime(new File(m_tmp.getRoot(),"none.xml").toURI()));
    assertTrue(accessutils.resourceExists(g.toURI()));
    assertFalse(accessutils.resourceExists(new File(m_tmp.getRoot(),"none.xml").toURI()));
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void piCommand()
    {
    PIcommand cmd = new PIcommand(" importtxt location=\"code.java\" type=\"code\" leftpar=\"//a\" xpath=\"//div[@id='x']\" ");
    assertEquals("importtxt", cmd.getCommand());
    assertEquals("//div[@id='x']", cmd.getValue("xpath"));
    assertEquals("//a", cmd.getValue("leftpar"));
    assertEquals("code.java", cmd.getValue("location"));
    assertFalse(cmd.paramExist("rightpar"));
    assertTrue(cmd.toString().startsWith("<?_wxt importtxt location=\"code.java\""));
    assertFalse(new PIcommand("xreflist").paramExist("xpath"));
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void fragments() throws Exception
    {
    DocumentFragment df = domer.produceDocFragmentFromString("<?xml version=\"1.0\"?>a<b>x</b><c/>","UTF-8");
    assertEquals(3, df.getChildNodes().getLength());
    assertEquals("b", df.getChildNodes().item(1).getNodeName());
    try { domer.produceDocFragmentFromString("<b>x</c>",null); fail("broken markup accepted"); }
    catch (Exception e) { }
    reporter rep = new reporter();
    String code = codeFormatter.produceCodeStringFragmentFromString("if (a<b && c>d) {}","code",null,rep);
    assertEquals("<pre class=\"code\">if (a&lt;b &amp;&amp; c&gt;d) {}</pre>", code);
    DocumentFragment cf = codeFormatter.produceCodeFragmentFromString("a<b","java",null,rep);
    assertEquals("a<b", cf.getFirstChild().getTextContent());
    assertNull(codeFormatter.produceCodeFragmentFromString("bad\u0001char","java",null,rep));
    assertEquals(1, rep.getReport("s").split("\n").length-1);
    DocumentFragment e1 = accessutils.makeExpandFragment("expand","r.html","<p>x</p>");
    DocumentFragment e2 = accessutils.makeExpandFragment("expand","r.html","a < b");
    Element span = (Element)e1.getFirstChild();
    Element div = (Element)e1.getLastChild();
    String id = div.getAttribute("id");
    assertEquals("expand('r.html','" + id + "')", span.getAttribute("onclick"));
    assertEquals("p", div.getFirstChild().getNodeName());
    assertEquals("a < b", e2.getLastChild().getTextContent());
    assertFalse(id.equals(((Element)e2.getLastChild()).getAttribute("id")));
    assertEquals(1, accessutils.makeExpandFragment("f","r.html",null).getChildNodes().getLength());
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void transformAndSerialise() throws Exception
    {
    File xsl = m_tmp.newFile("t.xsl");
    accessutils.saveTextFile(xsl.toURI(),"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:param name=\"p\" select=\"'none'\"/><xsl:template match=\"/\">[<xsl:value-of select=\"$p\"/>:<xsl:value-of select=\"/a\"/>]</xsl:template></xsl:stylesheet>");
    HashMap par = new HashMap(); par.put("p","given");
    HashMap opt = new HashMap(); opt.put("METHOD","text");
    assertEquals("[given:A]", domer.makeTransformedStringFromString("<a>A</a>",xsl.toURI(),par,opt));
    String s = domer.saveDomToString(domer.makeDomFromString("<a>\u00e5</a>"),"ISO-8859-1");
    assertEquals("ISO-8859-1", accessutils.findEncoding(s,null));
    File page = m_tmp.newFile("p.html");
    accessutils.saveTextFile(page.toURI(),"<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>b</body></html>");
    assertEquals(1, XPathAPI.selectNodeList(domer.makeDomFromUri(page.toURI()),"//body").getLength());  // not namespace-aware
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void validate() throws Exception
    {
    File xsd = m_tmp.newFile("s.xsd");
    accessutils.saveTextFile(xsd.toURI(),"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"a\"><xs:complexType><xs:sequence><xs:element name=\"b\" type=\"xs:int\" maxOccurs=\"9\"/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
    reporter rep = new reporter();
    domer.ValidateString("<a>\n<b>1</b>\n<b>x</b>\n<b>y</b>\n</a>",xsd.toURI(),new validationErrorHandler(rep));
    String report = rep.getReport("s.xml");
    assertTrue(report, report.contains(reporter.getBundleString("validation_error","3")));
    assertTrue(report, report.contains(reporter.getBundleString("validation_error","4")));  // goes on after an error
    rep.clearMessages();
    domer.ValidateString("<a>\n<b>1</b>\n</a>",xsd.toURI(),new validationErrorHandler(rep));
    assertEquals(1, rep.getReport("s.xml").split("\n").length);  // heading only
    domer.ValidateString("<a>",xsd.toURI(),new validationErrorHandler(rep));
    assertEquals(2, rep.getReport("s.xml").split("\n").length);  // one fatal error, once
    rep.clearMessages();
    domer.ValidateString("<a/>",new File(m_tmp.getRoot(),"none.xsd").toURI(),new validationErrorHandler(rep));
    assertTrue(rep.getReport("s.xml").contains(reporter.getBundleString("validation_error","-1")));
    }
    //-------------------------------------------------------------------------------------------------//
    @Test public void reporterReportAndLog() throws Exception
    {
    reporter rep = new reporter();
    File log = new File(m_tmp.getRoot(),"logs/log.txt");
    rep.setLogFileURI(log.toURI());
    rep.pushMessage("parsing");
    rep.pushMessage("parsing_fails","boom");
    rep.pushSimpleMessage("plain");
    rep.setLogFileURI(null);
    rep.pushMessage("no_such_key");
    String[] lines = rep.getReport("site.xml").split("\n");
    assertEquals(reporter.getBundleString("report_heading","site.xml"), lines[0]);
    assertTrue(lines[0].contains("site.xml"));
    assertEquals(reporter.getBundleString("parsing"), lines[1]);
    assertEquals("Parsing fails: boom", lines[2]);
    assertEquals("plain", lines[3]);
    assertEquals("no_such_key", lines[4]);
    assertEquals(java.util.Arrays.asList(lines[1],lines[2],lines[3]), Files.readAllLines(log.toPath()));
    rep.clearMessages();
    assertEquals(1, rep.getReport("site.xml").split("\n").length);
    assertEquals("Recent scripts", reporter.getBundleString("Recent scripts"));
    assertEquals("Save x.xml before closing?", reporter.getBundleString("save_before_close","x.xml"));
    }
}
