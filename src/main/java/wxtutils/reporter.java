package wxtutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* The message list of one parse or build, and the program's bundle strings.<br>
* Messages are kept in the order pushed; while a log file is set each is also appended to it.
*/
public class reporter
{
    /**
     * This is static and shared by every reporter, so setLocale changes the language of all of
     * them.
     */
    private static ResourceBundle m_bundle = null;
    /**
     * Starts with room for 10 messages and grows by 10.
     */
    private Vector m_messages = new Vector(10,10);  // Vector<String>
    private URI m_logFileURI = null;
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    */
    //-------------------------------------------------------------------------------------------------//
    public reporter()    { }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Set the language of the bundle
    * @param language - ISO language code, e.g. "en"
    */
    //-------------------------------------------------------------------------------------------------//
    public static void setLocale(String language)
    {
    // getBundle throws MissingResourceException when no bundle can be found at all.
    m_bundle = ResourceBundle.getBundle("wxtutils.messages", new Locale(language));
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get a bundle text
    * @param key - the key
    * @return the text, or the key itself when it is missing
    */
    //-------------------------------------------------------------------------------------------------//
    public static String getBundleString(String key)
    {
    try {
        // This loads the default locale's bundle on first use when setLocale was never called.
        if (m_bundle==null)    { m_bundle = ResourceBundle.getBundle("wxtutils.messages"); }
        return m_bundle.getString(key);
        }
    catch (MissingResourceException e)    { return key; }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get a bundle text with {0} filled
    * @param key - the key
    * @param arg - the text put in place of {0}
    * @return the text
    */
    //-------------------------------------------------------------------------------------------------//
    public static String getBundleString(String key, String arg)
    {
    // Only the literal "{0}" is replaced, with no MessageFormat quoting rules, and a null arg
    // shows as "null". For example, "cannot read {0}" with "a.xml" gives "cannot read a.xml".
    return getBundleString(key).replace("{0}", String.valueOf(arg));
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Push the bundle text of key
    * @param key - the key
    */
    //-------------------------------------------------------------------------------------------------//
    public void pushMessage(String key)    { pushSimpleMessage(getBundleString(key)); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Push the bundle text of key with {0} filled
    * @param key - the key
    * @param arg - the text put in place of {0}
    */
    //-------------------------------------------------------------------------------------------------//
    public void pushMessage(String key, String arg)    { pushSimpleMessage(getBundleString(key,arg)); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Push a text as given, appending it to the log file if one is set
    * @param text - the message
    */
    //-------------------------------------------------------------------------------------------------//
    public void pushSimpleMessage(String text)
    {
    // A null text is kept as "null".
    m_messages.add(String.valueOf(text));
    if (m_logFileURI==null)    { return; }
    try {
        File f = new File(m_logFileURI);
        // Missing parent folders are created before every append.
        if (f.getParentFile()!=null)    { f.getParentFile().mkdirs(); }
        // The file is opened in append mode and closed for each message, so the log holds every
        // message pushed so far. It is written as UTF-8 whatever the platform default is.
        Writer w = new OutputStreamWriter(new FileOutputStream(f,true),"UTF-8");
        w.write(text+System.getProperty("line.separator"));
        w.close();
        }
    catch (Exception e)    { System.out.println("reporter: cannot write log " + m_logFileURI + ": " + e.getMessage()); }
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Remove all messages
    */
    //-------------------------------------------------------------------------------------------------//
    public void clearMessages()    { m_messages.clear(); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Set the log file
    * @param theURI - the file messages are appended to, or null for no log
    */
    //-------------------------------------------------------------------------------------------------//
    public void setLogFileURI(URI theURI)    { m_logFileURI = theURI; }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get the report
    * @param scriptPath - the script named in the heading
    * @return a heading, then the messages one a line in order
    */
    //-------------------------------------------------------------------------------------------------//
    public String getReport(String scriptPath)
    {
    // Lines end in "\n" here, unlike the log file, which uses the platform separator.
    StringBuffer sb = new StringBuffer(getBundleString("report_heading",scriptPath)).append("\n");
    for (int ix=0;ix<m_messages.size();ix++)    { sb.append((String)m_messages.elementAt(ix)).append("\n"); }
    return sb.toString();
    }
}
