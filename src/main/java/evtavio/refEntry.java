package evtavio;

import java.net.URI;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Base class of reference entries: a link from an owner page, registered in the owner's lists
* and shown in the text by an element.
*/
public abstract class refEntry
{
    /** display mode: a link whose text is the fields */
    public static final int FULL = 0;
    /** splits category and list names, taken literally */
    public static final String DEFAULT_DELIMITER = ",";

    unitPage ownerP = null;
    URI theLink = null;
    String shortLink = null;
    String[] fields = null;
    String[] category = null;
    String[] listName = null;
    int displayModeInText = FULL;
    int myFootNoteIndex = -1;
    //-------------------------------------------------------------------------------------------------//
    /**
    * Register the entry in the owner's list of each of its list names. An entry with the same link
    * already there is joined: it takes this entry's categories, and this entry is not added again.
    */
    //-------------------------------------------------------------------------------------------------//
    public void registerAndJoin()
    {
        // listName and category must be non-null. One entry can be registered in several lists,
        // and each list is joined separately.
        for (int lix = 0; lix < listName.length; lix++) {
            Vector list = ownerP.getRefList(listName[lix]);  // Vector<refEntry>
            refEntry old = null;
            for (int ix = 0; ix < list.size(); ix++) {
                // Links are compared with URI.equals. When several entries match, the last one
                // found is the one joined.
                if (((refEntry)list.elementAt(ix)).theLink.equals(theLink)) { old = (refEntry)list.elementAt(ix); }
            }
            // A link not yet in this list is added once, and the loop goes on to the next list
            // name.
            if (old == null) { list.add(this); continue; }
            // The union keeps the old categories first and drops duplicates: {a,b} joined with
            // {b,c} gives {a,b,c}.
            Vector cats = new Vector(java.util.Arrays.asList(old.category));
            for (int cix = 0; cix < category.length; cix++) {
                if (!cats.contains(category[cix])) { cats.add(category[cix]); }
            }
            old.category = (String[])cats.toArray(new String[0]);
        }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Check the category
    * @param cat - the category asked for, "*" for all
    * @return true when the entry has that category
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean hasCategory(String cat)
    {
        // "*" matches even an entry with no categories at all.
        if (cat.equals("*")) { return true; }
        return java.util.Arrays.asList(category).contains(cat);
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make the element that stands for the entry in the text
    * @param doc - the document of the page
    * @return a link whose text is the fields (FULL), else whose text is the short link
    */
    //-------------------------------------------------------------------------------------------------//
    public Element makeElement(Document doc)
    {
        Element e = doc.createElement("a");
        e.setAttribute("href", theLink.toString());
        String txt = shortLink;
        if (displayModeInText == FULL) {
            // fields must have at least one element. {"A","B"} gives the text "A, B".
            txt = fields[0];
            for (int ix = 1; ix < fields.length; ix++) { txt = txt + ", " + fields[ix]; }
        }
        e.appendChild(doc.createTextNode(txt));
        return e;
    }
}
