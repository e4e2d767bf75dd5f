package evtavio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wxtutils.PIcommand;
import wxtutils.accessutils;
import wxtutils.domer;
import wxtutils.reporter;

/**
* Base class of every unit of a script: groups, pages, templates, transformations and contents.<br>
* A unit has a type, a name, an address and the script element it was made from (or null), and
* knows how to read its file as text or as a (possibly transformed) DOM.
*/
public abstract class unit
{
    protected String m_type = "UNIT";
    protected String m_name = "";
    /** the script element, or null for a unit made without one */
    protected Element m_myElement = null;
    protected URI m_absoluteUri = null;
    protected unitGroup m_GroupMaster = null;
    protected reporter m_reporter = null;
    protected Document m_Doc = null;
    protected String m_txtContent = null;
    protected HashMap m_parameterMap = new HashMap();  // map, name=>value, transformation parameters
    protected HashMap m_optionMap = new HashMap();     // map, name=>value, copied from the group
    protected String m_transformationID = null;
    protected String m_encoding = null;
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    * @param master - the group of this unit (null for a group)
    * @param elt - the script element, or null
    * @param rep - reporter for messages
    */
    //-------------------------------------------------------------------------------------------------//
    public unit(unitGroup master, Element elt, reporter rep)
    {
        m_GroupMaster = master;
        m_myElement = elt;
        m_reporter = rep;
        // The group's options are copied once, here. Options added to the group later do not reach
        // this unit, and the unit's own additions do not change the group.
        if (master != null) { m_optionMap.putAll(master.getOptions()); }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make an absolute address: path fragments are replaced by their values, then the address is
    * made absolute against the script's folder
    * @param address - the address as written in the script
    * @return the absolute URI, or null (reported) when it can't be made
    */
    //-------------------------------------------------------------------------------------------------//
    public URI calculateAbsoluteAddress(String address)
    {
        // Needs a master group. A group is its own master, so this also works while a group is
        // being built.
        scriptHandler sh = m_GroupMaster.m_scriptHandler;
        String tmp = address;
        // Fragment names are replaced as plain text, in HashMap iteration order, which is not
        // fixed. If a value contains another fragment's name, it may or may not be replaced again.
        Iterator it = sh.getPathFragments().keySet().iterator();
        while (it.hasNext()) {
            String name = (String)it.next();
            tmp = tmp.replace(name, (String)sh.getPathFragments().get(name));
        }
        try { return accessutils.makeAbsoluteURI(tmp, sh.getDirectoryPath()); }
        catch (Exception e) {
            // The message gives the address as written, not the expanded one.
            m_reporter.pushMessage("bad_address", address);
            return null;
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make an absolute address, falling back to the backup when the first does not exist
    * @param address - the address as written in the script
    * @param backup - the backup address
    * @return the absolute URI, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public URI calculateAbsoluteAddress(String address, String backup)
    {
        URI theUri = calculateAbsoluteAddress(address);
        // The backup is used when the first address can't be made or doesn't exist. The backup
        // itself is not checked for existence.
        if (theUri != null && accessutils.resourceExists(theUri)) { return theUri; }
        return calculateAbsoluteAddress(backup);
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Set the transformation from a string: id or id(name='value' ...)
    * An unknown id is registered on the spot, with the id as its address.
    * @param transString - the string
    */
    //-------------------------------------------------------------------------------------------------//
    public void setTransformationFromString(String transString) throws Exception
    {
        String tmpTransId = transString;
        // Without '(' the whole string is the id and the previous parameter map is kept. With '('
        // the parsed pairs replace the whole map, including any parameter set by prepare.
        int pos = transString.indexOf('(');
        if (pos != -1) {
            tmpTransId = transString.substring(0, pos);
            m_parameterMap = accessutils.parseNameValues(transString.substring(pos), '\'');
        }
        // The registered transformation lives in the shared group, so later units asking for the
        // same id reuse it.
        if (!m_GroupMaster.transformationExist(tmpTransId)) {
            try {
                m_GroupMaster.registerTransformation(tmpTransId, new unitTransformation(m_GroupMaster, tmpTransId, tmpTransId));
            }
            catch (Exception ex) {
                m_reporter.pushMessage("unknown_transformation", tmpTransId);
                // Clears the transformation before rethrowing, but the parameter map may already
                // have been replaced above.
                m_transformationID = null;
                throw ex;
            }
        }
        m_transformationID = tmpTransId;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get the transformation of this unit
    * @return the group's transformation with this unit's id, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public unitTransformation getTransformation()
    {
        // A null id means the unit is used untransformed.
        if (m_transformationID == null) { return null; }
        return m_GroupMaster.getTransformation(m_transformationID);
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Read the unit's file afresh into m_txtContent
    * @return success; on failure m_txtContent is null
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean loadAsText()
    {
        try { m_txtContent = accessutils.getTextFile(m_absoluteUri); }
        catch (Exception e) {
            m_reporter.pushMessage("cant_read", getAbsoluteUriAsString());
            m_txtContent = null;
        }
        // A null text from getTextFile also counts as failure, with no message pushed.
        return m_txtContent != null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Read the file afresh, transform it when the unit has a transformation, and parse it into m_Doc
    * @return success; on failure m_Doc is null
    */
    //-------------------------------------------------------------------------------------------------//
    protected boolean establishDom()
    {
        // Cleared first so that any failure leaves m_Doc null rather than a stale document.
        m_Doc = null;
        if (!loadAsText()) { return false; }
        try {
            String txt = m_txtContent;
            unitTransformation t = getTransformation();
            if (t != null) {
                // A fresh map is built so the transformation's own parameters are never changed.
                // Example: {a=1,b=2} with unit {b=3} gives {a=1,b=3}.
                HashMap hap = new HashMap();
                hap.putAll(t.getParameters());
                hap.putAll(m_parameterMap);  // the unit's own parameters win
                txt = domer.makeTransformedStringFromString(txt, t.getAbsoluteUri(), hap, t.getOptions());
            }
            m_Doc = domer.makeDomFromString(txt);
            return true;
        }
        catch (Exception e) {
            m_reporter.pushMessage("cant_make_dom", getAbsoluteUriAsString() + " " + e.getMessage());
            m_Doc = null;
            return false;
        }
    }
    public String getEncoding()    { return m_encoding; }
    public void setEncoding(String enc)    { m_encoding = enc; }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Ready the unit for building a page
    * @param p - the page
    * @param theCommonName - a parameter name for the transformation, or null
    * @param theCommonValue - its value
    * @return success
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean prepare(unit p, String theCommonName, String theCommonValue)
    {
        // The parameter stays in m_parameterMap and applies to every later preparation too.
        if (theCommonName != null) { m_parameterMap.put(theCommonName, theCommonValue); }
        return establishDom();
    }
    public NodeList getNodeList(PIcommand cmd)    { return null; }
    public boolean build()    { return true; }
    public String getName()    { return m_name; }
    public String getType()    { return m_type; }
    public URI getAbsoluteUri()    { return m_absoluteUri; }
    /**
     * Empty rather than null when there is no address, so messages never show "null".
     */
    public String getAbsoluteUriAsString()    { return m_absoluteUri == null ? "" : m_absoluteUri.toString(); }
    public reporter getReporter()    { return m_reporter; }
    public HashMap getOptions()    { return m_optionMap; }
    //-------------------------------------------------------------------------------------------------//
    /**
    * The text of the unit's row in the page list
    */
    //-------------------------------------------------------------------------------------------------//
    @Override
    public String toString()
    {
        // A unit without an address is shown as a heading, type and name. Others are shown
        // indented, with their address.
        if (m_absoluteUri == null) { return m_type + ": " + m_name; }
        return "    " + m_name + "  (" + getAbsoluteUriAsString() + ")";
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Set up the popup menu of the unit's row: one item for each program of the script, which runs
    * that program on the unit's file
    * @param menu - the (emptied) menu
    * @param main - the main window, owner of error messages
    * @return the menu, or null when the unit has no file or the script no program
    */
    //-------------------------------------------------------------------------------------------------//
    public JPopupMenu setUpPopMenu(JPopupMenu menu, final galsator.mainFrame main)
    {
        // Only file URIs qualify, because new File(URI) throws IllegalArgumentException for any
        // other scheme.
        if (m_absoluteUri == null || !"file".equals(m_absoluteUri.getScheme())) { return null; }
        final scriptHandler sh = m_GroupMaster.m_scriptHandler;
        if (sh.m_programMap.isEmpty()) { return null; }
        final String filePath = new File(m_absoluteUri).getPath();
        Iterator it = sh.m_programMap.keySet().iterator();
        while (it.hasNext()) {
            // A fresh final copy per item, so each listener starts its own program.
            final String name = (String)it.next();
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Starts the program with the file path as its only argument and does not wait
                    // for it.
                    try { new ProcessBuilder(sh.getProgram(name), filePath).start(); }
                    catch (Exception e) {
                        // Failures go to a dialog owned by the main window, not to the reporter.
                        JOptionPane.showMessageDialog(main, reporter.getBundleString("cant_start_program", name)
                            + "\n" + e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            menu.add(item);
        }
        return menu;
    }
}
