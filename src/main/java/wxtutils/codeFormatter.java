package wxtutils;

import org.w3c.dom.DocumentFragment;

/**
* Turns code text into markup: &lt;pre class="TYPE"&gt; with the code escaped.
*/
public class codeFormatter
{
    //-------------------------------------------------------------------------------------------------//
    /**
    * The code as a markup string
    * @param code - the code text
    * @param type - the class of the pre element, e.g. "code"
    * @param encoding - the page's encoding (the result is characters, so it is not used)
    * @param rep - reporter for messages
    * @return &lt;pre class="TYPE"&gt;escaped code&lt;/pre&gt;
    */
    //-------------------------------------------------------------------------------------------------//
    public static String produceCodeStringFragmentFromString(String code, String type, String encoding, reporter rep)
    {
    return "<pre class=\"" + escape(type) + "\">" + escape(code) + "</pre>";
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * The code as a fragment
    * @param code - the code text
    * @param type - the class of the pre element
    * @param encoding - the page's encoding
    * @param rep - reporter for messages
    * @return the fragment, or null (with a message) when it fails
    */
    //-------------------------------------------------------------------------------------------------//
    public static DocumentFragment produceCodeFragmentFromString(String code, String type, String encoding, reporter rep)
    {
    // The escaped string is parsed back, so the code's own markup ends up as text rather than as
    // elements.
    try { return domer.produceDocFragmentFromString(produceCodeStringFragmentFromString(code,type,encoding,rep),encoding); }
    catch (Exception e)    {
        // A parse failure is never thrown to the caller: rep must not be null then, and callers
        // have to check for null.
        rep.pushMessage("code_cant_be_formatted",e.getMessage());
        return null;
        }
    }
    //-------------------------------------------------------------------------------------------------//
    private static String escape(String s)
    {
    // Replace & first, or the & from each later &lt; would turn into &amp;lt;. For example, a<b&c
    // becomes a&lt;b&amp;c. Escaping quotes lets the type sit inside the attribute value, and a
    // null s throws.
    return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }
}
