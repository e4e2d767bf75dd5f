package evtavio;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wxtutils.PIcommand;
import wxtutils.accessutils;
import wxtutils.domer;

/**
* A page of the script: a template whose _wxt processing instructions are replaced by content,
* written to the page's location.
*/
public class unitPage extends unit
{
    String m_description = "";
    unitTemplate m_template = null;
    Vector m_components = new Vector(2, 2);  // Vector<unit>, content and textcontent units
    HashMap m_refLists = new HashMap();      // map, listname=>Vector<refEntry>
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    * @param elt - the page element: name, location and template are required
    * @param master - the group
    */
    //-------------------------------------------------------------------------------------------------//
    public unitPage(Element elt, unitGroup master) throws Exception
    {
        super(master, elt, master.getReporter());
        m_type = "PAGE";
        // hasAttribute accepts an empty value. A missing attribute throws, so the group reports
        // the page and leaves it out.
        if (!elt.hasAttribute("name") || !elt.hasAttribute("location") || !elt.hasAttribute("template")) { throw new Exception(); }
        m_name = elt.getAttribute("name").trim();
        m_description = elt.getAttribute("description");
        m_absoluteUri = calculateAbsoluteAddress(elt.getAttribute("location").trim());
        if (m_absoluteUri == null) { throw new Exception(); }
        /*---a template of the group, or else the template's own address---*/
        String tid = elt.getAttribute("template").trim();
        m_template = master.getTemplate(tid);
        // A template not found in the group is made from the id as its address. It is not
        // registered, so each such page makes its own.
        if (m_template == null) { m_template = new unitTemplate(master, tid, tid); }
        NodeList nlist = elt.getChildNodes();
        for (int ix = 0; ix < nlist.getLength(); ix++) {
            if (nlist.item(ix).getNodeType() != Node.ELEMENT_NODE) { continue; }
            Element e = (Element)nlist.item(ix);
            try {
                // Other child tags are ignored. A failing content is reported by its location and
                // the page is kept.
                if (e.getTagName().equals("content")) { m_components.add(new unitContent(master, e, this)); }
                if (e.getTagName().equals("textcontent")) { m_components.add(new unitTextContent(master, e, this)); }
            }
            catch (Exception ex) { m_reporter.pushMessage("bad_unit", e.getTagName() + " " + e.getAttribute("location")); }
        }
    }
    public String getDescription()    { return m_description; }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get a list of reference entries, made when missing
    * @param name - the list name
    * @return the list (Vector&lt;refEntry&gt;)
    */
    //-------------------------------------------------------------------------------------------------//
    public Vector getRefList(String name)
    {
        // Made on first request, so a reflist naming an unknown list gives an empty list.
        if (!m_refLists.containsKey(name)) { m_refLists.put(name, new Vector(5, 5)); }
        return (Vector)m_refLists.get(name);
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Build the page: the template's document with every _wxt instruction replaced by what its
    * command gives, written to the page's file. reflist instructions are done last, when every
    * xref is registered.
    * @return success
    */
    //-------------------------------------------------------------------------------------------------//
    @Override
    public boolean build()
    {
        // Only the template must prepare. A failing component just keeps a null DOM.
        if (!m_template.prepare(this, null, null)) { return false; }
        for (int ix = 0; ix < m_components.size(); ix++) { ((unit)m_components.elementAt(ix)).prepare(this, null, null); }
        setEncoding(m_template.getEncoding());
        // Cleared on every build so entries of a previous build are not listed twice.
        m_refLists.clear();
        // A deep copy, so the template's DOM stays intact for other pages using it.
        m_Doc = (Document)m_template.m_Doc.cloneNode(true);
        try {
            boolean reflistsDone = false;
            // Each pass runs every non-reflist instruction found. Imported content may bring new
            // instructions, so the document is searched again. Reflists run only when nothing else
            // remains, after every xref has run.
            while (!reflistsDone) {
                NodeList pis = XPathAPI.selectNodeList(m_Doc, "//processing-instruction('_wxt')");
                Vector todo = new Vector(5, 5);  // Vector<Node>
                for (int ix = 0; ix < pis.getLength(); ix++) {
                    if (!new PIcommand(pis.item(ix).getNodeValue()).getCommand().equals("reflist")) { todo.add(pis.item(ix)); }
                }
                if (todo.size() == 0) {  // only reflists remain
                    reflistsDone = true;
                    // All remaining reflists run in this last pass, and the document is not
                    // searched again.
                    for (int ix = 0; ix < pis.getLength(); ix++) { todo.add(pis.item(ix)); }
                }
                for (int ix = 0; ix < todo.size(); ix++) { doCommand((Node)todo.elementAt(ix)); }
            }
            // Saved in the template's encoding. A false result from the save is reported below.
            if (accessutils.saveTextFile(m_absoluteUri, domer.saveDomToString(m_Doc, getEncoding()))) { return true; }
            m_reporter.pushMessage("cant_save", getAbsoluteUriAsString());
        }
        catch (Exception e) { m_reporter.pushMessage("cant_save", getAbsoluteUriAsString() + " " + e.getMessage()); }
        return false;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Replace one _wxt instruction by what its command gives. A command that fails is reported and
    * the instruction removed.
    * @param pi - the processing instruction
    */
    //-------------------------------------------------------------------------------------------------//
    private void doCommand(Node pi)
    {
        PIcommand cmd = new PIcommand(pi.getNodeValue());
        String c = cmd.getCommand();
        Vector nodes = null;  // Vector<Node>
        try {
            if (c.equals("importxml")) { nodes = doImport(cmd, "content"); }
            else if (c.equals("importtxt")) { nodes = doImport(cmd, "textcontent"); }
            else if (c.equals("toc")) { nodes = doToc(cmd); }
            else if (c.equals("xref")) { nodes = doXref(cmd); }
            else if (c.equals("reflist")) { nodes = doReflist(cmd); }
            else {
                m_reporter.pushMessage("unknown_command", cmd.toString());
                // An unknown command yields no nodes, so only the instruction is removed.
                nodes = new Vector(1, 1);
            }
            if (nodes != null) {
                for (int ix = 0; ix < nodes.size(); ix++) {
                    // importNode copies each node into this document, because a node from another
                    // document can't be inserted directly. Inserting before pi keeps the order.
                    pi.getParentNode().insertBefore(m_Doc.importNode((Node)nodes.elementAt(ix), true), pi);
                }
            }
            else { m_reporter.pushMessage("command_fails", cmd.toString()); }
        }
        catch (Exception e) { m_reporter.pushMessage("command_fails", cmd.toString() + " " + e.getMessage()); }
        // Removed in every case, including failure. Otherwise build would find the same
        // instruction again on every pass and never finish.
        pi.getParentNode().removeChild(pi);
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * importxml and importtxt: the nodes of a unit made for the location, or of each such unit of
    * the page. A listed node inside another listed node is not taken again.
    * @param cmd - the command
    * @param type - "content" or "textcontent"
    * @return the nodes, or null
    */
    //-------------------------------------------------------------------------------------------------//
    private Vector doImport(PIcommand cmd, String type) throws Exception
    {
        Vector units = new Vector(2, 2);  // Vector<unit>
        // With a location, a fresh unit is made for this command. It is not added to the page's
        // components.
        if (cmd.paramExist("location")) {
            URI theUri = calculateAbsoluteAddress(cmd.getValue("location").trim());
            if (type.equals("content")) { units.add(new unitContent(m_GroupMaster, theUri, this, cmd)); }
            else { units.add(new unitTextContent(m_GroupMaster, theUri, this, cmd)); }
        }
        else {
            for (int ix = 0; ix < m_components.size(); ix++) {
                unit u = (unit)m_components.elementAt(ix);
                // Matches against the unit type in upper case: "content" matches "CONTENT".
                if (u.getType().equals(type.toUpperCase())) { units.add(u); }
            }
        }
        Vector nodes = new Vector(10, 10);  // Vector<Node>
        for (int ix = 0; ix < units.size(); ix++) {
            NodeList nlist = ((unit)units.elementAt(ix)).getNodeList(cmd);
            // One unit giving null fails the whole import, and nodes from earlier units are
            // dropped.
            if (nlist == null) { return null; }
            HashSet listed = new HashSet();  // Set<Node>
            for (int nix = 0; nix < nlist.getLength(); nix++) { listed.add(nlist.item(nix)); }
            for (int nix = 0; nix < nlist.getLength(); nix++) {
                Node n = nlist.item(nix);
                Node anc = n.getParentNode();
                // A node is taken only if none of its ancestors is listed. If nlist holds a
                // section and a paragraph inside it, only the section is taken, so the paragraph
                // isn't imported twice.
                while (anc != null && !listed.contains(anc)) { anc = anc.getParentNode(); }
                if (anc == null) { nodes.add(n); }
            }
        }
        return nodes;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * toc: one entry a page, linked relative to this page (no link for this page itself)
    * @param cmd - the command
    * @return the nodes
    */
    //-------------------------------------------------------------------------------------------------//
    private Vector doToc(PIcommand cmd)
    {
        Vector pages = m_GroupMaster.getPages();  // Vector<unitPage>
        // select replaces the group's pages with pages chosen by XPath over the whole script.
        if (cmd.paramExist("select")) { pages = m_GroupMaster.m_scriptHandler.makePagelistByXPath(null, cmd.getValue("select")); }
        String cls = cmd.paramExist("cssclass") ? cmd.getValue("cssclass") : null;
        String target = cmd.paramExist("target") ? cmd.getValue("target") : null;
        boolean horizontal = cmd.paramExist("style") && cmd.getValue("style").equals("horizontal");
        Vector nodes = new Vector(10, 10);  // Vector<Node>
        for (int ix = 0; ix < pages.size(); ix++) {
            unitPage p = (unitPage)pages.elementAt(ix);
            String href = null;
            // The current page gets no link.
            if (p != this) { href = accessutils.getRelativeUri(getAbsoluteUri(), p.getAbsoluteUri()).toString(); }
            // An empty description gives no title.
            String title = p.getDescription().length() > 0 ? p.getDescription() : null;
            int level = 0;
            // Counts group ancestors of the page's script element: a page in one group is level 1,
            // a page in a nested group level 2. The page must have a script element.
            for (Node n = p.m_myElement.getParentNode(); n != null; n = n.getParentNode()) {
                if (n.getNodeName().equals("group")) { level++; }
            }
            tocEntry te = new tocEntry(href, p.getName(), level, cls, title, null, target);
            // style=horizontal gives spans; any other style, or none, gives divs.
            nodes.add(horizontal ? te.makeAsSpan(m_Doc) : te.makeAsDiv(m_Doc));
        }
        return nodes;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * xref: a link to the page of that name, in any group
    * @param cmd - the command
    * @return the link, or null when there is no such page
    */
    //-------------------------------------------------------------------------------------------------//
    private Vector doXref(PIcommand cmd)
    {
        // Groups are searched in script order, and the first page with the name wins.
        Vector groups = m_GroupMaster.m_scriptHandler.getGroupList();  // Vector<unitGroup>
        for (int ix = 0; ix < groups.size(); ix++) {
            unitPage p = ((unitGroup)groups.elementAt(ix)).findPageByName(cmd.getValue("page"));
            if (p != null) {
                Vector nodes = new Vector(1, 1);
                nodes.add(new xrefEntry(this, p, cmd).makeElement(m_Doc));
                return nodes;
            }
        }
        m_reporter.pushMessage("unknown_page", cmd.getValue("page"));
        return null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * reflist: the registered entries of a list and category, each in a div
    * @param cmd - the command
    * @return the nodes
    */
    //-------------------------------------------------------------------------------------------------//
    private Vector doReflist(PIcommand cmd)
    {
        // Defaults: category "*" matches every entry, and the list is "_main".
        String cat = cmd.paramExist("category") ? cmd.getValue("category") : "*";
        Vector list = getRefList(cmd.paramExist("listname") ? cmd.getValue("listname") : "_main");
        Vector nodes = new Vector(10, 10);  // Vector<Node>
        for (int ix = 0; ix < list.size(); ix++) {
            refEntry re = (refEntry)list.elementAt(ix);
            if (!re.hasCategory(cat)) { continue; }
            // Each entry gets a div of its own, in registration order.
            Element e = m_Doc.createElement("div");
            e.appendChild(re.makeElement(m_Doc));
            nodes.add(e);
        }
        return nodes;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Check if the page must be built again
    * @return true when the page file is missing, or older than its template or one of its contents
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean atleastOneComponentChanged()
    {
        // A modification time of 0 is taken as a missing page file, which always needs building.
        long t = accessutils.getModificationTime(m_absoluteUri);
        // Only a strictly newer template or component triggers a rebuild.
        if (t == 0 || accessutils.getModificationTime(m_template.getAbsoluteUri()) > t) { return true; }
        for (int ix = 0; ix < m_components.size(); ix++) {
            if (accessutils.getModificationTime(((unit)m_components.elementAt(ix)).getAbsoluteUri()) > t) { return true; }
        }
        return false;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Check the references of the built page
    * @param tagAttList - Vector of String[]{tag, attribute} to check
    * @param includeAbsolutes - mention references with a scheme (they are not checked)
    * @param worklist - address=>Boolean, the references already checked
    * @return the worklist
    */
    //-------------------------------------------------------------------------------------------------//
    public HashMap controlLinks(Vector tagAttList, boolean includeAbsolutes, HashMap worklist)
    {
        Document doc = null;
        if (accessutils.getModificationTime(m_absoluteUri) == 0) {
            m_reporter.pushMessage("page_not_built_yet", getAbsoluteUriAsString());
            return worklist;
        }
        try { doc = domer.makeDomFromUri(m_absoluteUri); }
        catch (Exception e) {
            m_reporter.pushMessage("cant_make_dom", getAbsoluteUriAsString() + " " + e.getMessage());
            return worklist;
        }
        for (int tix = 0; tix < tagAttList.size(); tix++) {
            String[] ta = (String[])tagAttList.elementAt(tix);
            NodeList nlist = doc.getElementsByTagName(ta[0]);
            for (int ix = 0; ix < nlist.getLength(); ix++) {
                Element e = (Element)nlist.item(ix);
                if (!e.hasAttribute(ta[1])) { continue; }
                String ref = e.getAttribute(ta[1]).trim();
                if (ref.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {  // with a scheme: absolute
                    if (includeAbsolutes) { m_reporter.pushMessage("absolute_link", ref); }
                    continue;
                }
                // Drops the fragment and query: "a.html#top" becomes "a.html", and "#top" becomes
                // empty.
                String path = ref.replaceAll("[#?].*", "");
                if (path.length() == 0) { continue; }  // a reference within the page
                Boolean ok = null;
                try {
                    // The key is the resolved absolute address, so a target reached from several
                    // pages is checked only once.
                    String key = m_absoluteUri.resolve(new URI(path)).toString();
                    ok = (Boolean)worklist.get(key);
                    if (ok == null) {
                        ok = Boolean.valueOf(accessutils.resourceExists(new URI(key)));
                        worklist.put(key, ok);
                    }
                }
                catch (Exception ex) { ok = Boolean.FALSE; }
                if (!ok.booleanValue()) { m_reporter.pushMessage("broken_link", ref); }
            }
        }
        return worklist;
    }
}
