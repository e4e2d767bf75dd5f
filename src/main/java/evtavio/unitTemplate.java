/*
 * Represents a named template whose source address is resolved when it is constructed;
 * construction fails with an exception if the address cannot be resolved. The element-based
 * constructor also reads an optional transformation reference and registers that transformation
 * with the group if the group does not yet have it. establishDom reads the raw text and detects
 * its encoding before handing over to the inherited DOM setup.
 */
package evtavio;

import org.w3c.dom.Element;

import wxtutils.accessutils;

public class unitTemplate extends unit {

String m_templateID;

/**
 * Builds a template from an id and a location alone, with no script element, so no transformation
 * is read.
 */
public unitTemplate(unitGroup master, String loc, String id) throws Exception
{
super(master,null,master.getReporter());
m_type="TEMPLATE";
m_name=m_type;
m_templateID=id;
m_absoluteUri=calculateAbsoluteAddress(loc);
if (m_absoluteUri==null) throw new Exception();
}


public unitTemplate(unitGroup master, Element elt) throws Exception
{
super(master,elt,master.getReporter());
m_type="TEMPLATE";
m_name=m_type;
// Both name and location are required; without them construction fails with "missing_location".
if (m_myElement.hasAttribute("name") && m_myElement.hasAttribute("location"))
  {
  m_templateID=m_myElement.getAttribute("name").trim();
  if (m_myElement.hasAttribute("backup"))
  m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim(),
    m_myElement.getAttribute("backup").trim());
   else
  m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim());
  if (m_absoluteUri==null) throw new Exception();
   // collectFromScript has already reported any unknown transformation, so the failure is rethrown
   // here without a message.
   try {
  collectFromScript();
  }
   catch (Exception e)
  {
  throw new Exception();
  }
  }
  else throw new Exception("missing_location");
}


public String getTemplateID(){return m_templateID;}


public boolean build() { return true; }


/**
 * When no encoding is set yet, the text is loaded first and its encoding detected from that text.
 * Any failure is reported, m_Doc is cleared and false is returned.
 */
protected boolean establishDom()
 {
  try {
  if (getEncoding()==null)
    { // without an encoding the text hasn't been read yet:
    if (!loadAsText()) return false;
    setEncoding(accessutils.findEncoding(m_txtContent,getEncoding()));
    }
  return super.establishDom();
  }
 catch (Exception e)
   {
   m_reporter.pushSimpleMessage(e.getMessage());
   m_Doc=null;
   return false;
   }
 }



 public boolean prepare(unit p, String theCommonName, String theCommonValue)
 {
  return super.prepare(p,theCommonName,theCommonValue);
 }



private void collectFromScript() throws Exception
{
  if (m_myElement.hasAttribute("transformation"))
  {
   String   tmpTransId=null;
   String   transString=m_myElement.getAttribute("transformation").trim();
  // For "t1(a='x')", the id becomes "t1" and the parameters are parsed from "(a='x')"; with no '('
  // the whole string is the id.
  int pos=transString.indexOf('(');
  if (pos!=-1)
      {
       tmpTransId=transString.substring(0,pos);
       m_parameterMap=accessutils.parseNameValues(transString.substring(pos),'\'');
       }
    else
       {
       tmpTransId=transString;
      }

  // An unregistered id is used as both the name and the location of a new transformation.
  if (!m_GroupMaster.transformationExist(tmpTransId))
  {
    try {
    unitTransformation ut = new unitTransformation(m_GroupMaster,tmpTransId,tmpTransId);
    m_GroupMaster.registerTransformation(tmpTransId,ut);
    m_transformationID=tmpTransId;

    }
    catch (Exception ex)
    {
     m_reporter.pushMessage("unknown_transformation",tmpTransId);
     m_transformationID=null;
     throw ex;
    }
  }
  else
   m_transformationID=tmpTransId;
}
}

}
