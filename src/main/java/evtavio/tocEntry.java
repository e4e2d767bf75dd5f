/*
 * Holds one table-of-contents entry (link, text, level, class name, title, image and target frame)
 * and renders it as a DOM element inside a document the caller supplies. makeAsDiv and makeAsSpan
 * build the same inner content: an anchor when a link is set, otherwise bare content, holding an
 * image with the text as its alt or else a plain text node. They differ only in the wrapper tag
 * and the class suffix.
 */
package evtavio;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Class to handle tags in a toc
*
*/
//-------------------------------------------------------------------------------------------------//
public class tocEntry
{
String hRef=null;
String txt=null;
/**
 * Read by getLevel and used as the class suffix in makeAsDiv; makeAsSpan ignores it.
 */
int level=0;
String classname=null;
String title=null;
URI imageUri=null;
String targetframe=null;
//-------------------------------------------------------------------------------------------------//
public tocEntry(   String ref,
                    String text,
                    int lev,
                    String cls,
                    String theTitle,
                    URI imUri,
                    String target)
{
hRef=ref;
txt=text;
level=lev;
classname=cls;
title=theTitle;
imageUri=imUri;
targetframe=target;
}
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get level
    * @return level
    */
    //-------------------------------------------------------------------------------------------------//
    public int getLevel() { return level; }
//-------------------------------------------------------------------------------------------------//
public Element makeAsDiv(Document doc)
{
Element e=doc.createElement("div");
// The level is appended to the class name, so class "toc" at level 2 gives "toc2".
if (classname!=null) { e.setAttribute("class",classname+level); }
// With no link, the image or text goes straight into the div, and title and target are not used.
if (hRef==null) {    // no link
    if (imageUri!=null)  {
        Element ime=doc.createElement("img");
        ime.setAttribute("src",imageUri.toString());
        ime.setAttribute("alt",txt);
        e.appendChild(ime);
        }
    else { e.appendChild(doc.createTextNode(txt)); }
    }
else {
    Element ae=doc.createElement("a");
    ae.setAttribute("href",hRef);
    // Title and target are optional and are only set on the anchor when given.
    if (title!=null) { ae.setAttribute("title",title); }
    if (targetframe!=null) { ae.setAttribute("target",targetframe); }
    if (imageUri!=null)    {
        Element ime=doc.createElement("img");
        ime.setAttribute("src",imageUri.toString());
        ime.setAttribute("alt",txt);
        ae.appendChild(ime);
        }
    else { ae.appendChild(doc.createTextNode(txt)); }
    e.appendChild(ae);
    }
return e;
}
//-------------------------------------------------------------------------------------------------//
public Element makeAsSpan(Document doc)
{
Element e=doc.createElement("span");
// Spans always use the suffix "0", so class "toc" gives "toc0" whatever the entry's level.
if (classname!=null) { e.setAttribute("class",classname+"0"); }  // level=0
if (hRef==null) {    // no link
    if (imageUri!=null)  {
        Element ime=doc.createElement("img");
        ime.setAttribute("src",imageUri.toString());
        ime.setAttribute("alt",txt);
        e.appendChild(ime);
        }
    else { e.appendChild(doc.createTextNode(txt)); }
    }
else {
    Element ae=doc.createElement("a");
    ae.setAttribute("href",hRef);
    if (title!=null) { ae.setAttribute("title",title); }
    if (targetframe!=null) { ae.setAttribute("target",targetframe); }
    if (imageUri!=null)    {
        Element ime=doc.createElement("img");
        ime.setAttribute("src",imageUri.toString());
        ime.setAttribute("alt",txt);
        ae.appendChild(ime);
        }
    else { ae.appendChild(doc.createTextNode(txt)); }
    e.appendChild(ae);
    }
return e;
}
} // tocEntry
