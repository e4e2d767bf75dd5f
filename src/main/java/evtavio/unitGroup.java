package evtavio;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JProgressBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wxtutils.accessutils;

/**
* A group of the script: its templates, transformations and pages.<br>
* Only the direct children of the group element belong to it; a nested group is a group of its own.
*/
public class unitGroup extends unit
{
    scriptHandler m_scriptHandler = null;
    Vector m_pages = new Vector(5, 5);          // Vector<unitPage>
    Vector m_templates = new Vector(2, 2);      // Vector<unitTemplate>
    HashMap m_transformations = new HashMap();  // map, id=>unitTransformation
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    * Transformations are read first, then templates, then pages, so that every reference finds
    * what it names. A unit that cannot be made is reported and left out.
    * @param elt - the group element
    * @param sh - the script handler
    */
    //-------------------------------------------------------------------------------------------------//
    public unitGroup(Element elt, scriptHandler sh) throws Exception
    {
        // No master is passed, so nothing is copied here. The script's options are added below.
        super(null, elt, sh.getReporter());
        m_type = "GROUP";
        // Set after super() because "this" can't be passed to a superclass constructor.
        m_GroupMaster = this;
        m_scriptHandler = sh;
        m_name = elt.getAttribute("name");
        m_optionMap.putAll(sh.m_scriptOptionMap);
        // One full pass over the children per tag. This registers every transformation before any
        // template, and every template before any page, whatever their order in the element.
        String[] tags = {"transformation", "template", "page"};
        NodeList nlist = elt.getChildNodes();
        for (int tix = 0; tix < tags.length; tix++) {
            for (int ix = 0; ix < nlist.getLength(); ix++) {
                // Text and comment nodes are skipped. Only direct children are read, so a nested
                // group's units are not taken here.
                if (nlist.item(ix).getNodeType() != Node.ELEMENT_NODE) { continue; }
                Element e = (Element)nlist.item(ix);
                if (!e.getTagName().equals(tags[tix])) { continue; }
                try {
                    if (tix == 0) {
                        unitTransformation ut = new unitTransformation(this, e);
                        // A later transformation with the same id replaces the earlier one.
                        registerTransformation(ut.getTransformationID(), ut);
                    }
                    else if (tix == 1) { m_templates.add(new unitTemplate(this, e)); }
                    else { m_pages.add(new unitPage(e, this)); }
                }
                catch (Exception ex) { m_reporter.pushMessage("bad_unit", tags[tix] + " " + e.getAttribute("name")); }
            }
        }
    }
    public Vector getPages()    { return m_pages; }
    public int getPageCount()    { return m_pages.size(); }
    public boolean transformationExist(String id)    { return m_transformations.containsKey(id); }
    public void registerTransformation(String id, unitTransformation ut)    { m_transformations.put(id, ut); }
    public unitTransformation getTransformation(String id)    { return (unitTransformation)m_transformations.get(id); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Find a template by its id
    * @param id - the template id
    * @return the template, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public unitTemplate getTemplate(String id)
    {
        for (int ix = 0; ix < m_templates.size(); ix++) {
            // The first template with the id wins.
            if (((unitTemplate)m_templates.elementAt(ix)).getTemplateID().equals(id)) { return (unitTemplate)m_templates.elementAt(ix); }
        }
        return null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Find a page by its exact name
    * @param name - the name
    * @return the page, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public unitPage findPageByName(String name)
    {
        for (int ix = 0; ix < m_pages.size(); ix++) {
            // Exact, case-sensitive match. The first page in script order wins.
            if (((unitPage)m_pages.elementAt(ix)).getName().equals(name)) { return (unitPage)m_pages.elementAt(ix); }
        }
        return null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Find the first page whose address ends with the (cleaned) reference
    * @param ref - the reference, e.g. "site/index.html"
    * @return the page, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public unitPage findPageByPartialRef(String ref)
    {
        // A suffix match on the path. "index.html" also matches ".../myindex.html", so the first
        // such page in script order is returned.
        String r = accessutils.cleanUp(ref);
        for (int ix = 0; ix < m_pages.size(); ix++) {
            unitPage p = (unitPage)m_pages.elementAt(ix);
            if (p.getAbsoluteUri().getPath().endsWith(r)) { return p; }
        }
        return null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Build pages of this group
    * @param pBar - optional (can be null) progress-bar, stepped once a page
    * @param units - optional (can be null: all pages) vector with the pages to build
    * @return the number of pages built without failure
    */
    //-------------------------------------------------------------------------------------------------//
    public int buildForced(JProgressBar pBar, Vector units)
    {
        int built = 0;
        for (int ix = 0; ix < m_pages.size(); ix++) {
            unitPage p = (unitPage)m_pages.elementAt(ix);
            // Pages are built in group order, not in the order of units. Entries of units that are
            // not pages of this group are ignored.
            if (units != null && !units.contains(p)) { continue; }
            if (p.build()) {
                built++;
                m_reporter.pushMessage("page_built", p.getName());
            }
            else { m_reporter.pushMessage("page_not_built", p.getName()); }
            // The bar is stepped for failed pages too.
            if (pBar != null) {
                pBar.setValue(pBar.getValue() + 1);
                java.awt.Rectangle progressRect = pBar.getBounds();
                // paintImmediately takes the bar's own coordinates, while getBounds is relative to
                // the parent, so the origin is moved to 0,0.
                progressRect.x = 0;
                progressRect.y = 0;
                pBar.paintImmediately(progressRect);
            }
        }
        return built;
    }
}
