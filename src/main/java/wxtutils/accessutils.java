package wxtutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
* Static helpers for addresses, dates, text files and expand fragments.
*/
public class accessutils
{
    /**
     * Today is fixed when the class loads. setToDay refreshes it for a run that passes midnight.
     */
    private static String m_today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * The counter is shared by all fragments, so expand ids are unique within a run, starting at
     * wxt_expand_1.
     */
    private static int m_expandCounter = 0;
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make an absolute URI. An address with a scheme stays as it is, an absolute path becomes a
    * file: URI and a relative one is resolved against baseFolder. Back-slashes count as slashes;
    * a single letter before ':' is a drive.
    * @param address - the address
    * @param baseFolder - folder for relative addresses, itself made absolute (null: working directory)
    * @return the absolute URI
    */
    //-------------------------------------------------------------------------------------------------//
    public static URI makeAbsoluteURI(String address, String baseFolder) throws Exception
    {
    // cleanUp runs first, so back-slashes are already slashes in the tests below.
    String a = cleanUp(address);
    if (a.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))    { return new URI(a); }  // has a scheme
    // For example, "C:/x/a.xml" becomes "/C:/x/a.xml" and then file:/C:/x/a.xml.
    if (a.matches("[a-zA-Z]:.*"))    { a = "/" + a; }  // drive
    // The multi-argument URI constructor quotes characters such as spaces. normalize drops "." and
    // ".." segments.
    if (a.startsWith("/"))    { return new URI("file",null,a,null).normalize(); }
    // The base is made absolute by the same rules. user.dir is absolute, so this goes only one
    // level deep.
    URI base = makeAbsoluteURI(baseFolder==null ? System.getProperty("user.dir") : baseFolder, null);
    // Without the trailing "/", resolve would replace the base's last segment: file:/s/a resolving
    // p.html would give file:/s/p.html.
    if (!base.toString().endsWith("/"))    { base = new URI(base.toString() + "/"); }
    // A path-only URI quotes illegal characters in the relative address.
    return base.resolve(new URI(null,null,a,null)).normalize();
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Set today, the day legalDating compares with
    */
    //-------------------------------------------------------------------------------------------------//
    public static void setToDay()    { m_today = new SimpleDateFormat("yyyyMMdd").format(new Date()); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Test if today lies from first to last, both included
    * @param first - yyyymmdd
    * @param last - yyyymmdd
    * @return true if inside
    * @throws Exception when a value is not an 8-digit date
    */
    //-------------------------------------------------------------------------------------------------//
    public static boolean legalDating(String first, String last) throws Exception
    {
    // Eight-digit yyyyMMdd strings compare as text in the same order as dates.
    first = first.trim(); last = last.trim();
    if (!first.matches("\\d{8}") || !last.matches("\\d{8}"))    { throw new Exception("bad date: " + first + " / " + last); }
    // Both ends are included. When first is after last, the result is always false.
    return first.compareTo(m_today)<=0 && m_today.compareTo(last)<=0;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Trim and make back-slashes slashes
    * @param s - the text
    * @return the cleaned text
    */
    //-------------------------------------------------------------------------------------------------//
    public static String cleanUp(String s)    { return s.trim().replace('\\','/'); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Find the encoding named by the XML declaration
    * @param text - the text
    * @param fallback - used when there is none (UTF-8 when null)
    * @return the encoding
    */
    //-------------------------------------------------------------------------------------------------//
    public static String findEncoding(String text, String fallback)
    {
    if (text!=null)    {
        // This only matches a declaration at the start of the text, after white space, with either
        // kind of quote. For example, encoding='ISO-8859-1' gives ISO-8859-1.
        Matcher m = Pattern.compile("^\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']").matcher(text);
        if (m.find())    { return m.group(1).trim(); }
        }
    return fallback==null ? "UTF-8" : fallback;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Collect name=<quote>value<quote> pairs; brackets, commas and white space between are skipped
    * @param s - e.g. (p='v' q='w')
    * @param quote - the quote character
    * @return map, name=>value
    */
    //-------------------------------------------------------------------------------------------------//
    public static HashMap parseNameValues(String s, char quote)
    {
    HashMap map = new HashMap();
    String q = Pattern.quote(String.valueOf(quote));
    // Names cannot hold white space, brackets, commas or =. A value runs to the next quote, so it
    // can never contain the quote, but DOTALL lets it span lines. For a repeated name, the last
    // value wins.
    Matcher m = Pattern.compile("([^\\s(),=]+)\\s*=\\s*" + q + "(.*?)" + q, Pattern.DOTALL).matcher(s);
    while (m.find())    { map.put(m.group(1), m.group(2)); }
    return map;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Address of 'to' relative to the folder of 'from'
    * @param from - e.g. file:/s/a/p.html
    * @param to - e.g. file:/s/b/q.html
    * @return e.g. ../b/q.html, or 'to' itself when scheme or host differ
    */
    //-------------------------------------------------------------------------------------------------//
    public static URI getRelativeUri(URI from, URI to)
    {
    // String.valueOf turns a null part into "null", so two missing schemes or hosts count as
    // equal. A URI with no path is returned as it is.
    if (!String.valueOf(from.getScheme()).equalsIgnoreCase(String.valueOf(to.getScheme()))
        || !String.valueOf(from.getAuthority()).equalsIgnoreCase(String.valueOf(to.getAuthority()))
        || from.getPath()==null || to.getPath()==null)    { return to; }
    // The -1 keeps trailing empty parts, so a path ending in "/" has "" as its file name.
    String[] f = from.getPath().split("/",-1);  // the last one is the file name
    String[] t = to.getPath().split("/",-1);
    int ix = 0;
    // Only folders are compared, never the file name. For /s/a/p.html to /s/b/q.html, ix stops at
    // 2, giving "../" and then "b/q.html".
    while (ix<f.length-1 && ix<t.length-1 && f[ix].equals(t[ix]))    { ix++; }
    StringBuffer rel = new StringBuffer();
    for (int j=ix;j<f.length-1;j++)    { rel.append("../"); }
    // When both are in the same folder, this leaves just the file name.
    for (int j=ix;j<t.length;j++)    { rel.append(t[j]).append(j<t.length-1 ? "/" : ""); }
    // There is no scheme or host, so the URI is relative. It keeps the query and fragment of 'to'.
    try { return new URI(null,null,rel.toString(),to.getQuery(),to.getFragment()); }
    catch (URISyntaxException e)    { return to; }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Read a text, decoded by the encoding its XML declaration names (UTF-8 when none)
    * @param theUri - the address
    * @return the text
    */
    //-------------------------------------------------------------------------------------------------//
    public static String getTextFile(URI theUri) throws Exception
    {
    InputStream in = theUri.toURL().openStream();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    try { while ((n=in.read(buf))!=-1)    { bos.write(buf,0,n); } }
    finally { in.close(); }
    byte[] bytes = bos.toByteArray();
    // Decoding as ISO-8859-1 maps each byte to one char, so the declaration can be read before the
    // real encoding is known. An unknown encoding name throws.
    return new String(bytes, findEncoding(new String(bytes,"ISO-8859-1"),"UTF-8"));
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Write a text in the encoding its XML declaration names (UTF-8 when none), making folders
    * @param theUri - file address
    * @param text - the text
    * @return false on failure
    */
    //-------------------------------------------------------------------------------------------------//
    public static boolean saveTextFile(URI theUri, String text)
    {
    try {
        // new File(URI) accepts only file: URIs. Any other scheme throws here and gives false.
        File f = new File(theUri);
        // Missing folders are made first. If that fails, opening the stream below fails and gives
        // false.
        if (f.getParentFile()!=null)    { f.getParentFile().mkdirs(); }
        // The text is written in the encoding its own declaration names, so the bytes match what
        // it claims.
        Writer w = new OutputStreamWriter(new FileOutputStream(f), findEncoding(text,"UTF-8"));
        try { w.write(text); }
        finally { w.close(); }
        return true;
        }
    catch (Exception e)    { return false; }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get modification time
    * @param theUri - file address
    * @return milliseconds, 0 when the file does not exist
    */
    //-------------------------------------------------------------------------------------------------//
    public static long getModificationTime(URI theUri)
    {
    // lastModified is 0 for a missing file. A URI that is not a file: URI also gives 0, through
    // the catch.
    try { return new File(theUri).lastModified(); }
    catch (Exception e)    { return 0; }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Test a resource: a file that exists, or over http(s) an answer below 400
    * @param theUri - the address
    * @return true if it exists
    */
    //-------------------------------------------------------------------------------------------------//
    public static boolean resourceExists(URI theUri)
    {
    try {
        // Any scheme other than file must be HTTP. Otherwise the cast or the connection throws,
        // and the result is false.
        if ("file".equalsIgnoreCase(theUri.getScheme()))    { return new File(theUri).exists(); }
        HttpURLConnection c = (HttpURLConnection)theUri.toURL().openConnection();
        // A HEAD request fetches only the status, not the body.
        c.setRequestMethod("HEAD");
        int code = c.getResponseCode();
        c.disconnect();
        // getResponseCode is -1 when the answer is not valid HTTP, and that counts as missing.
        return code>=0 && code<400;
        }
    catch (Exception e)    { return false; }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make what replaces content saved to a request file: a clickable span calling
    * function('requestFile','ID'), and a div with that id holding content when it is not null
    * @param function - the javascript function name
    * @param requestFile - the request file name
    * @param content - markup or text, or null
    * @return the fragment
    */
    //-------------------------------------------------------------------------------------------------//
    public static DocumentFragment makeExpandFragment(String function, String requestFile, String content) throws Exception
    {
    // The same id links the span's call to the div.
    String id = "wxt_expand_" + (++m_expandCounter);
    Document doc = domer.makeDocBuilder().newDocument();
    DocumentFragment df = doc.createDocumentFragment();
    Element span = doc.createElement("span");
    span.setAttribute("class","expand");
    // Both names go inside single quotes exactly as given.
    span.setAttribute("onclick",function + "('" + requestFile + "','" + id + "')");
    span.appendChild(doc.createTextNode("+"));
    df.appendChild(span);
    if (content!=null)    {
        Element div = doc.createElement("div");
        div.setAttribute("id",id);
        // importNode is needed because the parsed fragment belongs to another document. Content
        // that fails to parse as markup is added as plain text.
        try { div.appendChild(doc.importNode(domer.produceDocFragmentFromString(content,null),true)); }
        catch (Exception e)    { div.appendChild(doc.createTextNode(content)); }
        df.appendChild(div);
        }
    return df;
    }
}
