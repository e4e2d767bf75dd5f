/*
 * Describes a transformation by an id and a resolved location. The element form requires name and
 * location attributes and then reads parameter and buildoption child elements into two separate
 * maps.
 */
package evtavio;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class unitTransformation extends unit {

String m_myTransformationID;
protected HashMap m_optionMap = new HashMap();

public unitTransformation(unitGroup owner, Element elt) throws Exception
{
super(owner,elt,owner.getReporter());
m_type="TRANSFORMATION";
m_name=m_type;
if (m_myElement.hasAttribute("name") && m_myElement.hasAttribute("location"))
  {
   m_myTransformationID =m_myElement.getAttribute("name").trim();
  if (m_myElement.hasAttribute("backup"))
  m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim(),
    m_myElement.getAttribute("backup").trim());
   else
  m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim());
  if (m_absoluteUri==null) throw new Exception();
  collectFromScript();
  }
  else throw new Exception("missing_location");
}


/**
 * Creates a transformation directly from a name and location, with no child elements to read, so
 * both maps stay as initialised.
 */
public unitTransformation(unitGroup owner, String name, String location) throws Exception
{
super(owner,null,owner.getReporter());
m_type="TRANSFORMATION";
m_name=m_type;
m_myTransformationID=name;
m_absoluteUri=calculateAbsoluteAddress(location);
if (m_absoluteUri==null) throw new Exception();
}


 public boolean prepare(unit p, String theCommonName, String theCommonValue)
 {
  return true;
 }


public String getTransformationID(){return m_myTransformationID;}
public unitTransformation getTransformation() {return null;} // a transformation has no transformation of its own
public HashMap getParameters(){return m_parameterMap;}
public HashMap getOptions () {return m_optionMap;}


private void collectFromScript() throws Exception
{
 NodeList nlist=m_myElement.getChildNodes();
for (int ix=0;ix<nlist.getLength();ix++)
 {
 if (nlist.item(ix).getNodeType()==Node.ELEMENT_NODE)
   {
    Element elt=(Element) nlist.item(ix);
    // Only parameter or buildoption children that carry both name and value are accepted, and
    // buildoption names are stored upper-cased. Any other element child is reported as
    // bad_trans_parameter and skipped.
    if (elt.getTagName().equals("parameter") && elt.hasAttribute("name") && elt.hasAttribute("value"))
       m_parameterMap.put(elt.getAttribute("name"),elt.getAttribute("value"));
      else
    if (elt.getTagName().equals("buildoption") && elt.hasAttribute("name") && elt.hasAttribute("value"))
       m_optionMap.put(elt.getAttribute("name").toUpperCase(),elt.getAttribute("value"));
    else
    m_reporter.pushMessage("bad_trans_parameter",m_myTransformationID);
   }
 }
}

}
