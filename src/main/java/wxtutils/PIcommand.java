package wxtutils;

import java.util.HashMap;

/**
* One &lt;?_wxt COMMAND name="value" ...?&gt; processing instruction of a page.<br>
* Values are quoted with " so that XPaths with ' inside work.
*/
public class PIcommand
{
    /**
     * The trimmed data is kept for toString.
     */
    private String m_data = "";
    private String m_command = "";
    private HashMap m_params = null;  // map, name=>value
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    * @param data - the instruction's data, e.g. importtxt location="a.txt" xpath="//div[@id='x']"
    */
    //-------------------------------------------------------------------------------------------------//
    public PIcommand(String data)
    {
    m_data = data.trim();
    // The limit of 2 splits off only the first word, so the parameters keep their inner spacing.
    // For example, 'importtxt location="a.txt"' gives the command importtxt. Empty data gives the
    // command "".
    String[] parts = m_data.split("\\s+",2);  // first word is the command
    m_command = parts[0];
    // Only "-quoted values are taken, so a ' inside an XPath value stays part of the value. With
    // no parameters, the map is empty, never null.
    m_params = accessutils.parseNameValues(parts.length>1 ? parts[1] : "",'"');
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get command
    * @return the first word of the instruction
    */
    //-------------------------------------------------------------------------------------------------//
    public String getCommand()    { return m_command; }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Test for a parameter
    * @param name - parameter name
    * @return true if the instruction has it
    */
    //-------------------------------------------------------------------------------------------------//
    public boolean paramExist(String name)    { return m_params.containsKey(name); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Get a parameter value
    * @param name - parameter name
    * @return the value, or null
    */
    //-------------------------------------------------------------------------------------------------//
    public String getValue(String name)    { return (String)m_params.get(name); }
    //-------------------------------------------------------------------------------------------------//
    /**
    * The instruction's text, for messages
    * @return &lt;?_wxt DATA?&gt;
    */
    //-------------------------------------------------------------------------------------------------//
    public String toString()    { return "<?_wxt " + m_data + "?>"; }
}
