package evtavio;

import java.net.URI;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wxtutils.PIcommand;

/** 
* Class to manage content units, the leaf level of a wxs-script.
* The leaf of a wxs is in most cases an actual pagefile on the file system (without headers nor
* menues).
*/
public class unitContent extends unit
{
/**
 * The unit that contains this content. The reporter is taken from it in the script-based
 * constructor.
 */
unit m_Owner=null;
//-------------------------------------------------------------------------------------------------//
/* functions */
//-------------------------------------------------------------------------------------------------//
    public unitContent(   unitGroup master,
                        Element  elt,
                        unit owner)  throws Exception
    {
    super(master,elt,owner.getReporter());
    m_type="CONTENT";  // specify type - unit-type
    // Every content unit has the same name, "CONTENT", so it cannot be found by name.
    m_name=m_type;
    m_Owner=owner;
    /*---establish location uri---*/
    /*---Try get the address from 'location' and possibly 'backup' attributes---*/
    if (m_myElement.hasAttribute("backup"))   {
        m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim(),
                                                m_myElement.getAttribute("backup").trim());
        }
    else    { m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim()); }
    // No address aborts construction with an exception that has no message.
    if (m_absoluteUri==null) throw new Exception();
    try {
        // Rethrown as a plain Exception carrying only the message of the original.
        collectFromScript();  // complete object according to the script's specifications
        }
    catch (Exception e) { throw new Exception(e.getMessage()); }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Alternative Constructor for auto-generated components
    * @param master - Master group
    * @param absUri - absolute Uri to this element
    * @param owner - Owner
    * @param cmd - The parameter string from the PI that invoked this unit
    */
    //-------------------------------------------------------------------------------------------------//
    public unitContent(   unitGroup master,
                        URI absUri,
                        unit owner,
                        PIcommand cmd)       throws Exception
    {
    // There is no script element here, so the reporter comes from the master group.
    // collectFromScript is not called, as it reads m_myElement.
    super(master,null,master.getReporter());
    m_type="CONTENT";  // specify type - unit-type
    m_name=m_type;
    m_Owner=owner;
    m_absoluteUri=absUri;
    if (m_absoluteUri==null) throw new Exception();
    /*---Setup transformations---*/
    if (cmd.paramExist("transformation")==true)   {
        setTransformationFromString(cmd.getValue("transformation").trim());
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * collectFromScript - Collect all data according to the script
    */
    //-------------------------------------------------------------------------------------------------//
    private void collectFromScript() throws Exception
    {
    /*---fetch script-transformation instruction---*/
    if (m_myElement.hasAttribute("transformation")==true)   {
        // The transformation is optional; without the attribute none is set here.
        setTransformationFromString(m_myElement.getAttribute("transformation").trim());
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Preparation, delegated to the base unit
    * @param d - The parent unit/page
    * @param theCommonName
    * @param theCommonValue
    */
    //-------------------------------------------------------------------------------------------------//
   @Override
   public boolean prepare(unit d, String theCommonName, String theCommonValue)
   {
    return(super.prepare(d,theCommonName,theCommonValue));
    }
        //-------------------------------------------------------------------------------------------------//
    /**
    * Get a list of nodes from the content DOM with a location specified by an XPath
    * @param cmd - The parameter string from the PI that invoked this unit
    * @return The resulting list of nodes, or null.
    * The function internally establishes a DOM.
    */
    //-------------------------------------------------------------------------------------------------//
    @Override
    public NodeList getNodeList(PIcommand cmd)
    {
    /*---Load DOM on demand---*/
    if(m_Doc==null) { establishDom(); }
    // Null when the DOM could not be established.
    if(m_Doc==null) { return null; }
    // The default selects every node below the document node, elements and text alike, in document
    // order.
    String xp="/descendant-or-self::node()/child::node()";  // pick deep child nodes
    if(cmd.paramExist("xpath")==true)   { xp=cmd.getValue("xpath"); }
    NodeList nlist=null;
    try { nlist=XPathAPI.selectNodeList(m_Doc,xp); }
    catch (TransformerException e) { return null; }
        return nlist;
    }
}
