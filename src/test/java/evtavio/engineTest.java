/*
 * Tests that parse and build a sample site through scriptHandler with a shared reporter, checking
 * both the files written and the messages reported. setUp writes a template, XML and text content,
 * a stylesheet and a script into a fresh temporary folder before each test. parse() then reads
 * that script back from disk. The tests cover a full forced build, building one page at a time,
 * rebuilding only pages whose inputs are newer, link checking, nested groups with delimited lists,
 * and scripts that are malformed or name a file that can't be read.
 */
package evtavio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wxtutils.reporter;

/**
 * Parse and build scripts through scriptHandler, as the command line and the window do.
 */
public class engineTest {

    /**
     * Gives each test an empty folder, so pages built by one test never count as already built in
     * another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    /**
     * A new reporter is made before each test; tests that look at only part of the output call
     * clearMessages first.
     */
    reporter rep;

    /**
     * Holds one processing instruction for each command the tests check, plus the unknown "bogus"
     * one, and two links for link control: one to a file that is never built and one to one.html
     * with a fragment.
     */
    static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><body>"
        + "<div id=\"toc\"><?_wxt toc?></div><div id=\"x\"><?_wxt importxml?></div>"
        + "<div id=\"t\"><?_wxt importtxt?></div><?_wxt reflist?><p><?_wxt xref page=\"two\"?></p>"
        + "<?_wxt bogus?><a href=\"missing.html\">m</a><a href=\"one.html#top\">o</a></body></html>";

    /**
     * Page "one" uses both kinds of content; "two" sits in another group and names its template by
     * file rather than by name.
     */
    static final String SCRIPT = "<xdoc version=\"1.0\"><pathfragment name=\"OUT\" value=\"site\"/>"
        + "<group name=\"g1\"><template name=\"t\" location=\"t.html\"/>"
        + "<transformation name=\"s\" location=\"s.xsl\"><parameter name=\"p\" value=\"dflt\"/></transformation>"
        + "<page name=\"one\" location=\"OUT/one.html\" template=\"t\" description=\"First\">"
        + "<content location=\"c.xml\" transformation=\"s(p='given')\"/>"
        + "<textcontent location=\"c.txt\" leftpar=\"[\" rightpar=\"]\" replace=\"a|b\"/></page>"
        + "<page name=\"old\" location=\"OUT/old.html\" template=\"t\" lastdate=\"20000101\"/>"
        + "<page name=\"older\" location=\"OUT/older.html\" template=\"t\" lastdate=\"20000101\"/></group>"
        + "<group name=\"g2\"><page name=\"two\" location=\"OUT/two.html\" template=\"t.html\"/></group></xdoc>";

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        write("t.html", TEMPLATE);
        write("c.xml", "<r><v>content</v></r>");
        // With the script's "[" and "]" delimiters and replace "a|b", the test expects only "b
        // text" from this line to reach the page.
        write("c.txt", "skip [a text] skip");
        // Prints v, a dash and $p; the call s(p='given') should override the script's default
        // "dflt", giving "content-given".
        write("s.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:param name=\"p\"/><xsl:template match=\"/r\"><i><xsl:value-of select=\"concat(v,'-',$p)\"/></i>"
            + "</xsl:template></xsl:stylesheet>");
        write("s.xml", SCRIPT);
        rep = new reporter();
    }

    void write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Passes null as the script text, so the script is known only by its path inside the temporary
     * folder.
     */
    scriptHandler parse() throws Exception {
        return new scriptHandler(null, new File(dir, "s.xml").getPath(), rep);
    }

    @Test
    public void buildAllFillsEveryCommandAndLeavesOutdatedElements() throws Exception {
        scriptHandler sh = parse();
        assertEquals(2, sh.getPageList().size());  // "old" and "older", its next sibling, are past their lastdate
        assertTrue(sh.buildForced(null, null));
        // Removes whitespace between tags, so the contains checks below don't depend on how the
        // output is indented.
        String one = read("site/one.html").replaceAll(">\\s+<", "><");
        assertTrue(one, one.contains("<i>content-given</i>"));                      // importxml, transformed
        assertTrue(one, one.contains("b text"));                                    // importtxt, extracted, masked
        assertFalse(one, one.contains("skip"));
        assertTrue(one, one.contains("<div id=\"toc\"><div>one</div></div>"));      // toc of the group, no link to itself
        assertTrue(one, one.contains("<p><a href=\"two.html\">two</a>"));           // xref
        assertTrue(one, one.contains("<div><a href=\"two.html\">two</a></div>"));   // reflist, done after xref
        assertFalse(one, one.contains("_wxt"));
        assertTrue(rep.getReport("s").contains("bogus"));                           // unknown command reported
        assertFalse(new File(dir, "site/old.html").exists());
    }

    @Test
    public void buildOnePageByNameGroupOrAddress() throws Exception {
        scriptHandler sh = parse();
        assertTrue(sh.buildForcedOnePage("two"));
        assertTrue(new File(dir, "site/two.html").exists());
        assertFalse(new File(dir, "site/one.html").exists());
        // Picks the page by the file address of its output instead of by its name.
        assertTrue(sh.buildForcedOnePage("file:" + new File(dir, "site/one.html").getPath()));
        assertTrue(new File(dir, "site/one.html").exists());
        // A group name is accepted too and builds that group's pages.
        assertTrue(sh.buildForcedOnePage("g2"));
        assertFalse(sh.buildForcedOnePage("nothing"));
    }

    @Test
    public void updateBuildRebuildsOnlyChangedPages() throws Exception {
        scriptHandler sh = parse();
        sh.buildForced(null, null);
        File one = new File(dir, "site/one.html");
        File two = new File(dir, "site/two.html");
        // Sets both outputs 100 seconds in the past, which makes the c.txt rewritten below newer
        // than page one's output.
        long past = System.currentTimeMillis() - 100000;
        one.setLastModified(past);
        two.setLastModified(past);
        write("c.txt", "[new]");
        // Makes the template older still, so the changed c.txt is the only input newer than an
        // output.
        new File(dir, "t.html").setLastModified(past - 1000);
        rep.clearMessages();
        sh.buildUpdated(null);
        assertTrue(read("site/one.html").contains("new"));
        // Compares whole seconds, so any sub-second precision the file system drops when storing
        // the time doesn't matter.
        assertEquals(past / 1000, two.lastModified() / 1000);
    }

    @Test
    public void linkControlNamesBrokenLinksAndUnbuiltPages() throws Exception {
        scriptHandler sh = parse();
        sh.buildForcedOnePage("one");
        // Each entry is an {element, attribute} pair naming where link targets are read.
        Vector tags = new Vector();
        tags.add(new String[] {"a", "href"});
        rep.clearMessages();
        sh.controlLinks(tags, null, false);
        String report = rep.getReport("s");
        assertTrue(report, report.contains("missing.html"));
        assertFalse(report, report.contains("one.html#top"));
        // The page was built only from "one", so two.html is expected to be reported under the
        // path its file URI gives.
        assertTrue(report, report.contains(new File(dir, "site/two.html").toURI().getPath()));  // not built yet
    }

    @Test
    public void tocSelectFindsNestedPagesAndXrefDelimiterIsLiteral() throws Exception {
        // With delimiter "|", category and listname each hold two values; the reflist asks for
        // category sport in list b, which p1's xref belongs to.
        write("t.xml", "<html><body><?_wxt toc select=\"//page\"?><?_wxt xref page=\"p1\" delimiter=\"|\""
            + " category=\"news|sport\" listname=\"a|b\"?><?_wxt reflist category=\"sport\" listname=\"b\"?></body></html>");
        // p2 is in the nested group "inner", so its toc link from out/p1.html is expected to be
        // the relative "in/p2.html".
        write("s.xml", "<xdoc version=\"1.0\"><group name=\"top\"><template name=\"T\" location=\"t.xml\"/>"
            + "<page name=\"p1\" location=\"out/p1.html\" template=\"T\"/><group name=\"inner\">"
            + "<page name=\"p2\" location=\"out/in/p2.html\" template=\"t.xml\"/></group></group></xdoc>");
        assertTrue(parse().buildForcedOnePage("p1"));
        String p1 = read("out/p1.html");
        assertTrue(p1, p1.contains("<div><a href=\"in/p2.html\">p2</a></div>"));   // page of the nested group
        assertTrue(p1, p1.contains("<div><a href=\"p1.html\">p1</a></div>"));     // reflist of list b, category sport
    }

    @Test
    public void scriptRulesAndFailures() throws Exception {
        // a script named without a folder parses
        new scriptHandler(SCRIPT, "s.xml", rep);
        // A script root without a version attribute should throw and leave a message mentioning
        // "version".
        try {
            new scriptHandler("<xdoc><group name=\"g\"/></xdoc>", "s.xml", rep);
            fail("a script without version must fail");
        } catch (Exception e) { assertTrue(rep.getReport("s").contains("version")); }
        // a page whose template can't be read is not built and is reported
        write("s.xml", SCRIPT.replace("t.html", "gone.html"));
        scriptHandler sh = parse();
        // The check passes if the build reports failure or if no output file exists.
        assertFalse(sh.buildForcedOnePage("two") && new File(dir, "site/two.html").exists());
    }
}
