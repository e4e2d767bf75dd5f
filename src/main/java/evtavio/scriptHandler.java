package evtavio;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wxtutils.accessutils;
import wxtutils.domer;
import wxtutils.reporter;

/** 
* Class for handling the script file<br>
* This is a class for importing a script. The script is a text-file in xml-format that contain
* definitions for pages, containing the pages source files with refreces to the components that
* shall be included in the pages.
*/
public class scriptHandler
{
    /**
     * Parsed script after outdated elements are removed. Every group, option, program and path
     * fragment is read from this tree.
     */
    private Document m_scriptDoc = null;
    private String m_script = "";
    private String m_scriptPath = "";
    private String m_directoryPath = "";

    /**
     * Holds unitGroup objects in document order. Only buildStructure adds to it.
     */
    Vector m_Groups=new Vector(2,2);  // Vector<unitGroup>
    int m_totalPageCount = 0;

    reporter m_reporter = null;
    protected  HashMap m_programMap=new HashMap();         // map, name=>uri of program
    protected  HashMap m_scriptOptionMap=new HashMap();    // map, name=>value
    /**
     * Seeded with "_scriptpath" in the constructor before collectFromScript runs, so a
     * pathfragment named "_scriptpath" overwrites the directory value.
     */
    protected  HashMap m_pathMap=new HashMap();            // map, name=>path-fragment
    //-------------------------------------------------------------------------------------------------//
    /* functions */
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR (only one allowed)
    * @param theScript - the script, or null to read it from theScriptPath
    * @param theScriptPath - the absolute (file) path of the script
    * @param rep - reporter-class for optional messages
    */
    public scriptHandler(String theScript, String theScriptPath, reporter rep) throws Exception
    {
        m_script = theScript;
        m_scriptPath = theScriptPath;
        m_reporter = rep;

        // The locale is set before any step below can push a message.
        reporter.setLocale(System.getProperty("user.language"));
        try    {
            /*---get directory of script---*/
            m_directoryPath = new File(m_scriptPath).getAbsoluteFile().getParent().replace('\\','/'); // replace back-slash
            // The directory uses forward slashes. For example, on Windows "C:\web\s.xml" gives
            // "C:/web".
            m_pathMap.put("_scriptpath",m_directoryPath);
            /*---create the dom---*/
            if (m_script!=null) { // script given
                // When the script text is given, no file is read; theScriptPath is used only for
                // the directory.
                m_scriptDoc = domer.makeDomFromString(m_script);
            }
            else    { // build script from file
                URI theUri = accessutils.makeAbsoluteURI(theScriptPath, null);
                m_scriptDoc = domer.makeDomFromUri(theUri);
                // The text is serialised back from the DOM, so m_script holds the script whichever
                // way it was supplied.
                m_script=domer.saveDomToString(m_scriptDoc,m_scriptDoc.getXmlEncoding());
            }
            /*---remove outdated elements---*/
            cleanOutdatedElements(m_scriptDoc.getDocumentElement());
            // Outdated elements must go first so none of their options, programs or groups are
            // collected. Groups are built last because unitGroup receives this handler with its
            // maps already filled.
            collectFromScript();
            buildStructure();
        }
        catch(Exception e)    {
            // The message is reported and the same exception is rethrown, so the caller still sees
            // the failure.
            m_reporter.pushSimpleMessage(e.getMessage());
            throw e;
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get scriptDom
    * @return scriptDoc
    */
    //-------------------------------------------------------------------------------------------------//
    public Document getScriptDoc()    { return m_scriptDoc; }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get reporter
    * @return reporter
    */
    //-------------------------------------------------------------------------------------------------//
    public reporter getReporter()    { return m_reporter; }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get pathMap
    * @return pathMap (reference to HashMap)
    */
    //-------------------------------------------------------------------------------------------------//
    public HashMap getPathFragments()    { return m_pathMap; }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get program-command
    * @param programName the name of the program
    * @return full command
    */
    //-------------------------------------------------------------------------------------------------//
    public String getProgram(String programName)
    {
        // Unknown program names give null.
        if(m_programMap.containsKey(programName)!=true)    { return null; }
        return (String)m_programMap.get(programName);
    }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Set log-file and today-date
    */
    //-------------------------------------------------------------------------------------------------//
    public void setLogFileAndToday()
    {
    // "logfile" is present only if its address could be made absolute (a URI). Otherwise logging
    // gets a null URI. Every build and check calls this first, so the log target and today's date
    // are refreshed per run.
    if(m_scriptOptionMap.containsKey("logfile")==true)   {
            m_reporter.setLogFileURI((URI)m_scriptOptionMap.get("logfile"));
        }
    else    { m_reporter.setLogFileURI(null); }
    /*---Update today---*/
    accessutils.setToDay();
    }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get directoryPath
    * @return directoryPath
    */
    //-------------------------------------------------------------------------------------------------//
    public String getDirectoryPath()    { return m_directoryPath; }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get attached file-list
    * @return fileList
    */
    //-------------------------------------------------------------------------------------------------//
    public Vector getFileList()
    {
    // Mixed list: each unitGroup is followed directly by its own pages, in group order.
    Vector tmpv = new Vector(10,10);  // Vector<unit>
   int ix;
    for(ix=0;ix<m_Groups.size();ix++)    {
            tmpv.add(m_Groups.elementAt(ix));
            tmpv.addAll(((unitGroup)m_Groups.elementAt(ix)).getPages());  // Vector<unitPage>
        }
    return tmpv;
    }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get attached page-list
    * @return pageList
    */
    //-------------------------------------------------------------------------------------------------//
    public Vector getPageList()
    {
    // Pages only, grouped in the order of m_Groups.
    Vector tmpv = new Vector(10,10);  // Vector<unitPage>
   int ix;
    for(ix=0;ix<m_Groups.size();ix++)    {
            tmpv.addAll(((unitGroup)m_Groups.elementAt(ix)).getPages());  // Vector<unitPage>
        }
    return tmpv;
    }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get attached group-list
    * @return groupList
    */
    //-------------------------------------------------------------------------------------------------//
    public Vector getGroupList()    { return m_Groups; }  // = Vector<unitGroup>
    //-------------------------------------------------------------------------------------------------//
    /**
    * Find an unitGroup by name
    * @param groupName - the name
    * @return unitGroup - the result, or null if not found
    */
    //-------------------------------------------------------------------------------------------------//
    public unitGroup getGroupByName(String groupName)
    {
    int ix;
    for(ix=0;ix<m_Groups.size();ix++)   {
        // The first group with an equal name wins, so a later duplicate is never returned.
        if(((unitGroup)m_Groups.elementAt(ix)).getName().equals(groupName)==true)   {
                return (unitGroup)m_Groups.elementAt(ix);
            }
        }
    return null;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * buildForced()
    * @param pBar - optional (can be null) progress-bar to set values to
    * @param units - optional (can be null) vector with units to rebuild
    * @return done - true
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean buildForced(javax.swing.JProgressBar pBar, Vector units)
    {
    /*---Logfile---*/
    setLogFileAndToday();  /*---Update today---*/
    // The progress maximum is all pages when units is null, otherwise units.size().
    long startTime=System.currentTimeMillis();  // time in milliseconds
    int ix;
    if(pBar!=null)    {
            pBar.setForeground(java.awt.Color.YELLOW);
            pBar.setMinimum(0);
            if(units==null) { pBar.setMaximum(m_totalPageCount); } // max = all pages
            else            { pBar.setMaximum(units.size()); }
            pBar.setValue(0);
        }
    // Every group receives the same units vector and reports the count it returns.
    for(ix=0;ix<m_Groups.size();ix++)   {
        String gid = "group: " + ((unitGroup)m_Groups.elementAt(ix)).getName();
        m_reporter.pushSimpleMessage(gid);
            unitGroup g= (unitGroup)m_Groups.elementAt(ix);
            int pageBuilt = g.buildForced(pBar, units);
            m_reporter.pushSimpleMessage(gid + " " + pageBuilt+" pages built");
        m_reporter.pushSimpleMessage("------------------");
        }
    // Wall-clock time of the whole run, reported as e.g. "1520ms".
    long usedTime=System.currentTimeMillis()-startTime;  // time in milliseconds
    m_reporter.pushSimpleMessage(String.valueOf(usedTime)+"ms");
    return true;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * buildForcedOnePage()
    * @param pageID - the page to build
    * @return success
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean buildForcedOnePage(String pageID)
    {
    int ix;
    /*---convert pageID into a filepath without 'file:'---*/
    String pageIDasPath=accessutils.cleanUp(pageID);
    if(pageIDasPath.startsWith("file:")==true)    { pageIDasPath=pageIDasPath.substring(5); }
    while(pageIDasPath.startsWith("/")==true && pageIDasPath.length()>1)    { pageIDasPath=pageIDasPath.substring(1); }
    for(ix=0;ix<m_Groups.size();ix++)   {
            unitGroup theGroup=(unitGroup)m_Groups.elementAt(ix);
            // The raw pageID is tested against the group name before any page lookup in that
            // group, so a group name rebuilds every page of the group.
            if(pageID.compareTo(theGroup.getName())==0)    { // change a group name into list of pages
                return buildForced(null,theGroup.getPages());  // Vector<unitPage>
            }
            // An exact name is tried first, then the cleaned path as a partial reference.
            unitPage thePage=theGroup.findPageByName(pageID);  // exact name
            if(thePage==null)  { thePage=theGroup.findPageByPartialRef(pageIDasPath); } // address
            if(thePage!=null)    {
                Vector v=new Vector(1,1);  // Vector<unitPage>
                v.add(thePage);  // must convert the page to a vector of 1 page
                return buildForced(null, v);
            }
        }
    // False only when no group or page matches. Any match returns buildForced's result, which is
    // always true.
    return false;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * buildUpdated() - update components
    * @param pBar - optional (can be null) progress-bar to set values to
    * @return done - true
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean buildUpdated(javax.swing.JProgressBar pBar)
    {
    setLogFileAndToday();  /*---Update today---*/
    long startTime=System.currentTimeMillis();
    int ix,pix;
    /*---make a build list of all pages with at least one component having changed---*/
    Vector allList = getPageList();  // Vector<unitPage>
    Vector buildList = new Vector(10,10);  // Vector<unitPage>
    // The list is fixed before anything is built. Pages with no changed component are left out,
    // and the bar maximum is their count.
    for(pix=0;pix<allList.size();pix++)   {
            unitPage up=(unitPage)allList.elementAt(pix);
            if (up.atleastOneComponentChanged()==true)    { buildList.add(up); }
        }
    if(pBar!=null)    {
            pBar.setMinimum(0);
            pBar.setMaximum(buildList.size());
            pBar.setValue(0);
        }
    /*---Use the build list to build all pages in each group---*/
    for(ix=0;ix<m_Groups.size();ix++) {
            String gid = "group: " + ((unitGroup)m_Groups.elementAt(ix)).getName();
            m_reporter.pushSimpleMessage(gid);
            unitGroup g= (unitGroup)m_Groups.elementAt(ix);
            // Each group gets the whole build list, not just its own pages.
            int pageBuilt = g.buildForced(pBar, buildList); // through the buildList-vector
            m_reporter.pushSimpleMessage(gid + " " + pageBuilt+" pages built");
            m_reporter.pushSimpleMessage("------------------");
        }
    long usedTime=System.currentTimeMillis()-startTime;
    m_reporter.pushSimpleMessage(String.valueOf(usedTime)+"ms");
    return true;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * controlLinks()
    * @param tagAttList - the vector with tag+attribute combinations to manipulate
    * @param pBar - optional (null if not intended) progress-bar to set values to
    * @param includeAbsolutes - boolean if absolute (cannot be checked) references shall be mentioned
    * @return done - true
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean controlLinks(Vector tagAttList,javax.swing.JProgressBar pBar, boolean includeAbsolutes)
    {
    setLogFileAndToday();  /*---Update today---*/
    long startTime=System.currentTimeMillis();  // time in milliseconds
    int ix;
    Vector allList = getPageList();  // Vector<unitPage>
    if(pBar!=null)    {
            pBar.setMinimum(0);
            pBar.setMaximum(allList.size());
            pBar.setValue(0);
        }
    // Shared across all pages, so a reference already checked for one page is not checked again.
    // Each page returns the map that replaces it.
    HashMap worklist = new HashMap(300);  // references that are already checked
    for(ix=0;ix<allList.size();ix++)   {
            String pid = "page: " + ((unitPage)allList.elementAt(ix)).getName();
            m_reporter.pushSimpleMessage(pid);
            worklist = ((unitPage)allList.elementAt(ix)).controlLinks(tagAttList, includeAbsolutes, worklist);
            if(pBar!=null) {
                    pBar.setValue(pBar.getValue()+1);
                    // Bounds are moved to 0,0 because paintImmediately takes coordinates relative
                    // to the bar itself. Painting now keeps the bar current while this loop holds
                    // the calling thread.
                    java.awt.Rectangle progressRect = pBar.getBounds();
                    progressRect.x = 0;
                    progressRect.y = 0;
                    pBar.paintImmediately(progressRect);
                }
        }
    long usedTime=System.currentTimeMillis()-startTime;  // time in milliseconds
    m_reporter.pushSimpleMessage(String.valueOf(worklist.size())+" different references checked");
    m_reporter.pushSimpleMessage(String.valueOf(usedTime)+"ms");
    return true;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Build the tree
    */
    //-------------------------------------------------------------------------------------------------//
    public void buildStructure() throws Exception
    {
    setLogFileAndToday();  /*---Update today---*/
    // The count is reset here, but m_Groups is only appended to.
    m_totalPageCount=0;
    // Finds group elements at any depth, in document order.
    NodeList nlist = m_scriptDoc.getElementsByTagName("group");  // find all groups
    int ix = 0;
    while(ix<nlist.getLength())   {
            Element e = (Element)nlist.item(ix);
            try    {
                unitGroup newG = new unitGroup(e,this);
                m_totalPageCount+=newG.getPageCount();
                m_Groups.add(newG);
                // ix advances only after a group is added. A failure rethrows with just the
                // message and ends the build.
                ix++;
            }
        catch (Exception ex)    { throw new Exception(ex.getMessage()); }
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * collectFromScript - Collect all pathFragments, programs and options
    */
    //-------------------------------------------------------------------------------------------------//
    protected void collectFromScript() throws Exception
    {
    /*---check doc-element---*/
    Element docelt=m_scriptDoc.getDocumentElement();   // 'xdoc'
    // The version attribute is mandatory and must equal exactly "1.0". Otherwise construction
    // fails.
    if(docelt.hasAttribute("version")==true)    {
            if(docelt.getAttribute("version").equals("1.0")==false)    {
                throw new Exception("Bad script version");
            }
        }
    else  { throw new Exception("No script version" ); }
    /*---ADD ALL PATH-FRAGMENTS---*/
    NodeList nlist=m_scriptDoc.getElementsByTagName("pathfragment");   // 'xdoc//pathfragment'
    int ix;
    // Fragments are collected at any depth. A later fragment with the same name overwrites an
    // earlier one. Elements lacking name or value are reported and skipped.
    for(ix=0;ix<nlist.getLength();ix++)    {
            Element e = (Element)nlist.item(ix);
            /*---only process if the pathfragment has name+value---*/
            if(e.hasAttribute("name")==true && e.hasAttribute("value")==true)    {
                m_pathMap.put(e.getAttribute("name"),e.getAttribute("value"));
            }
            else    { m_reporter.pushMessage("bad_definition_element"); }
    }
    /*---ADD ALL PROGRAMS---*/
    nlist=m_scriptDoc.getElementsByTagName("program");  // 'xdoc//program'
    for(ix=0;ix<nlist.getLength();ix++) {
            Element e = (Element)nlist.item(ix);
            /*---only process if the program has name+location---*/
            if(e.hasAttribute("name")==true && e.hasAttribute("location")==true)    {
                // The name is trimmed but the location is stored as written.
                m_programMap.put(e.getAttribute("name").trim(),e.getAttribute("location"));
            }
            else { m_reporter.pushMessage("bad_program_element"); }
       /*---Check for existence---*/
        if(new File(e.getAttribute("location")).exists()==false)    {
            // A relative location is tested against the process working directory. A missing file
            // is only reported; the program stays in the map.
            m_reporter.pushMessage("non_existing_program", e.getAttribute("location"));
            }
    }
    /*---ADD ALL OPTIONS---*/
    /*---Collect all options and save them in the optionmap---*/
    NodeList newlist=docelt.getChildNodes();
    // Only direct children of the document element count as options, unlike fragments and
    // programs, which are found at any depth.
    for(int nix=0;nix<newlist.getLength();nix++) {
            if(newlist.item(nix).getNodeType()==Node.ELEMENT_NODE)    {
                Element e=(Element)newlist.item(nix);
                if(e.getTagName().compareTo("option")==0)    {
                    if(e.hasAttribute("name")==true && e.hasAttribute("value")==true)    {
                        if(e.getAttribute("name").compareTo("logfile")==0)  {
                            /*---Substitute _scriptpath with actual value and make the address absolute---*/
                            String fname=e.getAttribute("value");
                            // For example, "_scriptpath/log.txt" with directory "C:/web" gives
                            // "C:/web/log.txt". Relative results are resolved against the script
                            // directory.
                            fname = fname.replaceAll("_scriptpath",getDirectoryPath());
                            URI theUri=null;
                            try {
                                theUri=accessutils.makeAbsoluteURI(fname,getDirectoryPath());
                                m_scriptOptionMap.put(e.getAttribute("name").trim(),theUri);
                                }
                            catch (Exception nex) { m_reporter.pushMessage("bad_address",fname); }
                        }
                        else    {
                            // Other options are stored as String, while "logfile" is stored as
                            // URI. Readers must cast accordingly.
                            m_scriptOptionMap.put(e.getAttribute("name"),e.getAttribute("value"));
                        }
                    }
                else    { m_reporter.pushMessage("bad_option_element"); }
                }
            }
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get specified pages completely collected from the scriptDom.<br>
    * This function assemble all pages from the script.
    * The actual page-elemnts are extracted from scriptDom, and all sub-elements like headers,
    * components and page-leafs are retrieved there and now, on command of an xpath
    * Typically, the xpath can be one of:<br>
    * '//page' - all pages in the whole script<br>
    * '/xdoc/group/page' - all pages in one specific group<br>
    * 'id('page7')' - one specific page with id = 'page 7'<br>
    * @param contextNode - the initial context node, or null to use the documentElement
    * @param xpath - the xpath to apply. The result must be pure pages
    * @return vectorList (Vector&lt; unitPage &gt;) - the resulting list of pages
    */
    //-------------------------------------------------------------------------------------------------//
    public Vector makePagelistByXPath(Node contextNode, String xpath)
    {
    Vector vec=new Vector(10,10);  // Vector<unitPage>
    NodeList plist;
    // A null context means the document element, and a null xpath means every page.
    if (contextNode==null) { contextNode= m_scriptDoc.getDocumentElement(); }
    plist=null;
    if(xpath==null) { xpath="//page"; } // all pages
    try { plist=XPathAPI.selectNodeList(contextNode,xpath); }
    catch (TransformerException e)    {
            // A bad xpath is reported and gives an empty vector, never null.
            m_reporter.pushMessage("bad_xpath",xpath);
            return vec;
        }
    if(plist.getLength()==0)    { return vec; }
    int ix;
    for(ix=0;ix<plist.getLength();ix++)    {
            Node pnod = plist.item(ix);
            // Attribute or text results are skipped silently, so the xpath must select page
            // elements.
            if(pnod.getNodeType()!=Node.ELEMENT_NODE) { continue; }
            String pName = ((Element)pnod).getAttribute("name");  // in the snippet
            String pLoc = ((Element)pnod).getAttribute("location");  // in the snippet
            /*---find the group for this page---*/
            NodeList glist = null;
            try {
                // The list is in document order, so the last item is the nearest enclosing group.
                glist=XPathAPI.selectNodeList(pnod, "ancestor::group");
                }
            catch (TransformerException te) {
                System.out.println("scripthandler:makePagelistByXPath. " + te.getMessage());
                continue;
                }
            if (glist.getLength()==0)    { System.out.println("scripthandler:makePagelistByXPath. No group ?"); }
            else {
                String groupName=((Element)glist.item(glist.getLength()-1)).getAttribute("name");
                // The group is resolved by name, so the first group with that name is used.
                unitGroup theGroup = getGroupByName(groupName);
                if(theGroup==null)    { System.out.println("scripthandler:makePagelistByXPath. No group ?"); }
                else    {
                    pLoc = accessutils.cleanUp(pLoc);
                    // The page is matched by its cleaned location, not by its name attribute.
                    unitPage thePage=theGroup.findPageByPartialRef(pLoc);  // the ref may be partial and still be found
                    if(thePage==null)   { System.out.println("scripthandler:makePagelistByXPath. Page not found"); }
                    else { vec.add(thePage); }
                }
            }
        }
    return vec;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Remove all elements with an expired datecode, if any
    * @param e - start element, also to check
    */
    //-------------------------------------------------------------------------------------------------//
    protected void cleanOutdatedElements(Element e)
    {
    // These defaults apply to whichever of the two attributes is absent.
    String first="10300829";
    String last="30000000";
    /*---remove this element if it is out-dated and do not look for children---*/
    if (e.hasAttribute("firstdate") || e.hasAttribute("lastdate"))    {
        if (e.hasAttribute("firstdate"))  { first=e.getAttribute("firstdate"); }
        if (e.hasAttribute("lastdate"))   { last=e.getAttribute("lastdate"); }
            // A removed element's children are never visited. With a bad format the element is
            // reported, kept, and its children are still checked.
            try { if (accessutils.legalDating(first,last)==false)    {  // no children either
                e.getParentNode().removeChild(e);
                return;
                }
            }
            catch (Exception ex) { m_reporter.pushMessage("bad_format", first + " / " + last); }
        }
    /*---look for other cases, children---*/
    NodeList nlist=e.getChildNodes();
    for(int ix=0;ix<nlist.getLength();ix++) {
        // A removed child shifts the live list, so the same index is looked at again.
        if(nlist.item(ix).getNodeType()==Node.ELEMENT_NODE) { Element c=(Element)nlist.item(ix); cleanOutdatedElements(c); if(c.getParentNode()!=e) ix--; }
        }
    }
}
