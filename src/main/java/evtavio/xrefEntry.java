package evtavio;

import java.net.URI;

import wxtutils.PIcommand;
import wxtutils.accessutils;

  public class xrefEntry extends refEntry {

  unitPage refedP;

  public xrefEntry(unitPage oP, unitPage rP, PIcommand cmd) {
   refedP=rP;
   ownerP=oP;
   displayModeInText = FULL;
   // The link is relative from the owner page to the referenced page.
   URI reference=accessutils.getRelativeUri(ownerP.getAbsoluteUri(),refedP.getAbsoluteUri());
   theLink=reference;
   myFootNoteIndex=-1;
   String text=refedP.getDescription();
   if (text!=null && text.length()>0)
       fields = new String[]{refedP.getName(),text};
       else
       fields = new String[] {refedP.getName()} ;
    // The short link is the page name, or the link text when the name is empty.
    text=refedP.getName(); // shortlink is a simple representation of the link
   if (text!=null && text.length()>0) shortLink=text; else shortLink=theLink.toString();

   String delimiter=DEFAULT_DELIMITER; // those are the default for the current (xref) commands

   if (cmd.paramExist("delimiter"))  delimiter=cmd.getValue("delimiter");

    // The delimiter is quoted, so it is matched literally.
    if (cmd.paramExist("category")) category=cmd.getValue("category").split(java.util.regex.Pattern.quote(delimiter));
     else category = new String[]{"*"};
    if (cmd.paramExist("listname")) listName=cmd.getValue("listname").split(java.util.regex.Pattern.quote(delimiter));
     else listName = new String[]{"_main"};

    // Registered only after all fields are set.
    registerAndJoin();

  }

}
