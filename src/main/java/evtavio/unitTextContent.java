package evtavio;

import java.net.URI;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wxtutils.PIcommand;
import wxtutils.accessutils;
import wxtutils.codeFormatter;
import wxtutils.domer;

/**
 * Text imported from a file or from another unit. It is transformed if asked, cut between
 * delimiters and masked. It is then returned as formatted code, parsed XML or a single text node,
 * or saved to a request file and replaced by an expand fragment.
 */
public class unitTextContent extends unit {


unit m_Owner = null;
String m_leftpar         =null;  // the left delimiter used to extract content
String m_rightpar        =null;  // the right delimiter used to extract content
String  m_extractedContent;
boolean m_parsable       =false; // if the extract should be parsed or not
String  m_formatType     =null;   // this specifies whether the code or text must be formatted
String  m_collectSelect= "ALL";    // this specifies what pieces should be collected, in case there are more than one match

Vector  m_maskList = new Vector(2);
String  REPLACE_DIVIDER="|";

String m_expandFileName=null;  // this is the name of the file we must create with our code-text
String m_expandFunctionName=null;  // it is the name of the function the button calls. If null will be expand.
Boolean m_expandedInitially=false;



public unitTextContent(unitGroup master, Element elt, unit owner) throws Exception
{
super(master,elt,owner.getReporter());
 m_type="TEXTCONTENT";
 m_name=m_type;
 m_Owner       =   owner;
 m_leftpar     =   null;     // for extraction we need also the owner's parameters-options
 m_rightpar    =   null;
 m_parsable    =   false;
 m_collectSelect= "ALL";
 m_optionMap = owner.getOptions();
 // getMaskedText splits each replace value at this divider into search text and replacement.
 if (!m_optionMap.containsKey("replace_divider")) m_optionMap.put("replace_divider",REPLACE_DIVIDER);
 if (m_myElement.hasAttribute("backup"))
   m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim(),m_myElement.getAttribute("backup").trim());
 else
   m_absoluteUri=calculateAbsoluteAddress(m_myElement.getAttribute("location").trim());
if (m_absoluteUri==null) throw new Exception();
try {
collectFromScript();
}
 catch (Exception e)
{
throw new Exception();
}

}

// this is for text extracted from other units
public unitTextContent(unitGroup master, URI absUri, unit owner, PIcommand cmd) throws Exception
{
super(master,null,owner.getReporter());
 m_type="TEXTCONTENT";
 m_name=m_type;
 m_Owner    = owner;
 m_leftpar  = null; // left/right delimiters are taken later from the command parameters
 m_rightpar = null;
 m_parsable = false;
 m_absoluteUri =   absUri; // this is the absolute address of the owner's page or whatever container
 m_collectSelect = "ALL";
 m_optionMap = owner.getOptions();
 if (!m_optionMap.containsKey("replace_divider")) m_optionMap.put("replace_divider",REPLACE_DIVIDER);

if (m_absoluteUri==null) throw new Exception();

}



public NodeList getNodeList(PIcommand cmd)
{
URI absRequestURI =null;
// The load result is not checked. A null m_txtContent is what stops the import.
loadAsText();
if (m_txtContent==null) return null;
// Command parameters overwrite the values taken from the script attributes and stay on this
// object.
if (cmd.paramExist("leftpar")) m_leftpar=cmd.getValue("leftpar").trim();
if (cmd.paramExist("rightpar")) m_rightpar=cmd.getValue("rightpar").trim();
if (cmd.paramExist("select")) m_collectSelect=cmd.getValue("select");
if (cmd.paramExist("request_file"))
  {
  m_expandFileName=cmd.getValue("request_file");              // this is the name of the file which will keep the content
  try {
      String ownerpath=m_Owner.getAbsoluteUriAsString();
      // Keeps the owner's directory. Example: ".../a/page.html" becomes ".../a". An address
      // without '/' makes substring throw, which the catch reports.
      int pos=ownerpath.lastIndexOf('/');
      ownerpath=ownerpath.substring(0,pos);
      absRequestURI=accessutils.makeAbsoluteURI(m_expandFileName,ownerpath);
      }
      catch (Exception exp)
      {m_reporter.pushMessage("request_file_format_error",exp.getMessage());return null;} // here we must stop if we cannot build the absolute address
  }
  if (cmd.paramExist("request_function"))
           m_expandFunctionName=cmd.getValue("request_function");        // is optional, the default is expand()
           else m_expandFunctionName="expand";

if (cmd.paramExist("expanded"))                            // is optional attribute
    m_expandedInitially =  (cmd.getValue("expanded").compareToIgnoreCase("yes")==0);
   else
    m_expandedInitially=false;

// expand_all=yes in the options wins over expanded=no in the command.
if (m_optionMap.containsKey("expand_all") && ((String) m_optionMap.get("expand_all")).compareToIgnoreCase("yes")==0) m_expandedInitially=true;

// In request mode the content is saved to request_file, and only an expand fragment goes into the
// page.
boolean bIsRequest=(m_expandFileName!=null);

if (cmd.paramExist("transformation")) // must be before the extraction
        try {setTransformationFromString(cmd.getValue("transformation").trim());}
              catch (Exception exp)
              {m_reporter.pushMessage("import_cant_be_transformed", exp.getMessage()); return null;}

  {
  if (cmd.paramExist("parse")) if (cmd.getValue("parse").compareTo("yes")==0) m_parsable=true;
   if (cmd.paramExist("type")) m_formatType=cmd.getValue("type");
  if (cmd.paramExist("replace"))  m_maskList.add(cmd.getValue("replace"));
  boolean more=true;
  int index=0;
  // Reads replace0, replace1, and so on. Gaps below 3 are tolerated, but the scan stops at the
  // first missing index above 2. So with replace3 missing, replace5 is not read.
  while (more)
  { if (cmd.paramExist("replace"+String.valueOf(index)))
        { m_maskList.add(cmd.getValue("replace"+String.valueOf(index)));}
  else
  if (index>2) more=false; // numbered replace parameters may start from replace0, replace1 or replace2
  index++;
  }
  }
  if (m_transformationID!=null)
  try {
   unitTransformation t = m_GroupMaster.getTransformation(m_transformationID);
   HashMap hap = new HashMap();
   hap.putAll(t.getParameters());
   // putAll runs after the transformation defaults, so command parameters with the same name
   // override them.
   hap.putAll(m_parameterMap);
   m_txtContent=domer.makeTransformedStringFromString(
                      m_txtContent,
                      t.getAbsoluteUri(),
                      hap,
                      t.getOptions());

   m_txtContent = m_txtContent.trim();
     }
 catch (Exception ex)
     {
     m_reporter.pushMessage("import_cant_be_transformed",ex.getMessage());
     return null;
     }
// Order: transform, then extract between delimiters, then mask. Masking sees only the extracted
// text.
m_txtContent= getExtractedText(m_leftpar,m_rightpar);       // anyway, only the left/right is extracted
m_txtContent= getMaskedText(m_txtContent);  // this must be after getExtractedText


// Any type containing "code" is formatted as code, and parse is then not looked at.
if (m_formatType!=null && m_formatType.indexOf("code")!=-1) {// here we import formatted code

if (bIsRequest)
 {
  String code=codeFormatter.produceCodeStringFragmentFromString(m_txtContent,m_formatType,
                                                 m_Owner.getEncoding(),m_reporter);
  try {
      accessutils.saveTextFile(absRequestURI,code);
      DocumentFragment df=null;
      // The content goes into the fragment only when it is expanded at first. Otherwise null is
      // passed.
      if (m_expandedInitially)
           df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,code);
        else
           df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,null);
      return df.getChildNodes();
      }
  catch (Exception reqex)
      {m_reporter.pushMessage("http_request_cant_be_handled", m_expandFileName);return null;} // should stop here
 }
 else
  {
   DocumentFragment df = codeFormatter.produceCodeFragmentFromString(m_txtContent,
                                                                     m_formatType,
                                                                     m_Owner.getEncoding(),
                                                                     m_reporter);
   if (df!=null)
       return df.getChildNodes();
      else
      {m_reporter.pushMessage("code_import_cant_be_handled",cmd.toString());return null;} // should stop here
     }
    }
    if (m_parsable)                                   // parsable text isn't formatted
    {                                                    // content must be a valid xml document or fragment
    if (bIsRequest)
       {
   try {
          accessutils.saveTextFile(absRequestURI,m_txtContent);
          DocumentFragment df=null;
          if (m_expandedInitially)
              df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,m_txtContent);
              else
              df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,null);
          return df.getChildNodes();
         }
   catch (Exception reqex)
         {m_reporter.pushMessage("http_request_cant_be_handled",m_expandFileName);return null;} // should stop here
       }
   else
   try {
       DocumentFragment df = domer.produceDocFragmentFromString(m_txtContent,m_Owner.getEncoding());
       return df.getChildNodes();
       }
    catch (Exception e)
     { m_reporter.pushMessage("import_cant_be_parsed",cmd.toString());
       return null;
       }

}


if (bIsRequest)
 {
  try {
      accessutils.saveTextFile(absRequestURI,m_txtContent);
      DocumentFragment df=null;
      if (m_expandedInitially)
           df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,m_txtContent);
        else
           df=accessutils.makeExpandFragment(m_expandFunctionName,m_expandFileName,null);
      return df.getChildNodes();
      }
  catch (Exception reqex)
      {m_reporter.pushMessage("http_request_cant_be_handled", m_expandFileName);return null;} // should stop here
 }
 else
    {
     try {
            // Plain text becomes a single text node, so any markup in it stays literal characters.
            Document doc = domer.makeDocBuilder().newDocument();
            DocumentFragment df = doc.createDocumentFragment();
            df.appendChild( doc.createTextNode(m_txtContent) );
            return df.getChildNodes();
                          }
      catch (DOMException e)
           { System.out.println("unitTextContent:getNodeList: "+e.getMessage()); return null;}
      catch (ParserConfigurationException pe)
         { System.out.println("unitTextContent:getNodeList: "+pe.getMessage()); return null;}
     }
}




public boolean prepare(unit p, String theCommonName, String theCommonValue)
    {
    return true;
    }




/**
 * Both delimiters empty returns everything. With only one delimiter, the text before the first
 * right or after the first left is returned, or everything when it is not found. With both, every
 * left...right piece is collected, then filtered by m_collectSelect.
 */
private String getExtractedText(String left, String right)
{
  if (left==null) left="";
  if (right==null) right="";
  if (left.length()==0 && right.length()==0) return m_txtContent;     // we have nothing to extract
  if (left.length()==0)
    { int pos=m_txtContent.indexOf(right); // return the left part until right
      if (pos==-1) return m_txtContent;
      else return m_txtContent.substring(0,pos);
     }
 if (right.length()==0)
    { int pos=m_txtContent.indexOf(left); // return the right part from left
      if (pos==-1) return m_txtContent;
      else return m_txtContent.substring(pos+left.length());
     }

int pos1, pos2;
int strtpos=0;
Vector fragments = new Vector(5); // keep the fragments we found
boolean more=true;
while (more) {
         pos1=m_txtContent.indexOf(left,strtpos);
         if (pos1!=-1)
            {pos1+=left.length();
             pos2=m_txtContent.indexOf(right,pos1);
             if (pos2!=-1)
               {fragments.add(m_txtContent.substring(pos1,pos2));
                // Searching resumes at the right delimiter, so one string can act as both.
                // Example: "#a#b#" with "#" on both sides gives "a" and "b", so "ab".
                strtpos=pos2; // the search continues from the right delimiter
                }
               else more=false;
              }
             else more=false;
         }
// No complete pair found gives an empty string, unlike the one-delimiter cases, which fall back to
// the whole text.
if (fragments.size()==0) return "";
String result="";
if (m_collectSelect.compareToIgnoreCase("all")==0)
    {for (int ix=0;ix<fragments.size();ix++) result=result+(String) fragments.elementAt(ix); return result;}
// otherwise use it as a range
    int [] lim = getSliceLimits(m_collectSelect,fragments.size()-1);
    for (int ix=lim[0];ix<=lim[1];ix++) result=result+(String)fragments.elementAt(ix);
return result;
}



private void collectFromScript() throws Exception
{
    m_rightpar=null; m_leftpar=null;

  if (m_myElement.hasAttribute("leftpar")) m_leftpar=m_myElement.getAttribute("leftpar").trim();
  if (m_myElement.hasAttribute("rightpar")) m_rightpar=m_myElement.getAttribute("rightpar");
  if (m_myElement.hasAttribute("select")) m_collectSelect=m_myElement.getAttribute("select").trim();
  if (m_myElement.hasAttribute("replace"))  m_maskList.add(m_myElement.getAttribute("replace").trim());
  boolean more=true;
  int index=0;
  while (more)
  { if (m_myElement.hasAttribute("replace"+String.valueOf(index)))
        { m_maskList.add(m_myElement.getAttribute("replace"+String.valueOf(index)).trim());}
  else
  if (index>2) more=false; // numbered replace attributes may start from replace0, replace1 or replace2
  index++;
  }

  if (m_myElement.hasAttribute("transformation"))
  {
   String   tmpTransId=null;
   String   transString=m_myElement.getAttribute("transformation").trim();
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


/*
this function converts a slice pattern to the first and last
(zero based) index of the fragments to collect.
slice can be:
all           => first--last
random        => one random fragment
A             => A--A     A can be < 0 (counted from the end)
:B            => 1--B     B can be < 0
A:            => A--last  A can be < 0
A:B           => A--B     B can be < 0
in case of error we return all elements
*/
private int[] getSliceLimits(String slice, int last) {

int[] limits = new int[2];

if (slice.compareToIgnoreCase("all")==0)
  {limits[0]= 0; limits[1] = last; return limits;}

if (slice.compareToIgnoreCase("random")==0)
           {
            Random random = new Random();
            int ran=0;
            // nextInt(last+1) picks from 0..last. With a single fragment it stays 0.
            if (last!=0) ran=random.nextInt(last+1);
            limits[1]=ran;
            limits[0]=ran;
            return limits;
           }

try {
int pos=slice.indexOf(':');
if (pos==-1)              // A single element
  {
   int tmp = Integer.parseInt(slice);
   // Positions are one-based, and negatives count from the end. With last=4, "2" gives 1..1 and
   // "-1" gives 4..4.
   if (tmp<0) limits[0]=limits[1]=last-Math.abs(tmp)+1;
    else
      limits[0]=limits[1]=tmp-1;
  }
  else

  if (pos==0) // its like :X
   {
      int tmp = Integer.parseInt(slice.substring(1));
      if (tmp<0) {limits[0]=0; limits[1]=last-Math.abs(tmp)+1;}
         else
        {limits[0]=0; limits[1]=tmp-1;}
   }
   else

     if (pos==slice.length()-1) // it is like x:
       {
        int tmp = Integer.parseInt(slice.substring(0,pos));
        if (tmp<0) limits[0]=last-Math.abs(tmp)+1;
          else
            {limits[0]=tmp-1;}
        limits[1]=last;
       }
       else { // that's the case x:y

        int tmp1 = Integer.parseInt(slice.substring(0,pos));
        int tmp2 = Integer.parseInt(slice.substring(pos+1,slice.length()));
        limits[0]=tmp1-1;
        // With last=4, "2:-2" gives 1..max(3,2)=3, and "2:9" is capped at 1..4.
        if (tmp2<0) limits[1]=Math.max(last-Math.abs(tmp2)+1,tmp1);
            else
          limits[1]=Math.min(last,tmp2-1);
        }
// make sure we are inbound
limits[0]=Math.min(Math.max(0,limits[0]),last);
// Each limit is clamped to 0..last, but the start may still be past the end. "4:2" gives 3..1 and
// collects nothing.
limits[1]=Math.min(Math.max(0,limits[1]),last);
return limits;
}catch (Exception e) {
// A non-numeric select is reported and falls back to all fragments.
m_reporter.pushMessage("bad_format","select= "+slice);
limits[0]=0; limits[1]=last; return limits;
}
}


private String getMaskedText(String text)
{
// Each entry is "search<divider>replacement", split at the first divider. With "|", "foo|bar"
// replaces every foo with bar.
String divider = (String) m_optionMap.get("replace_divider");
for (int ix=0;ix<m_maskList.size();ix++)
  {
   String mask=(String) m_maskList.elementAt(ix);
   int pos=mask.indexOf(divider);
   if (pos==-1)
        {m_reporter.pushMessage("bad_replace_in_textimport",mask);}
        else
        {
         String search=mask.substring(0,pos);
         String replacement = mask.substring(pos+divider.length());
         // \Q..\E and quoteReplacement make both sides literal, so characters like '.' or '$' keep
         // no regex meaning.
         text=text.replaceAll("\\Q"+search+"\\E",Matcher.quoteReplacement(replacement));
         }
  }
       return text;
}

}
