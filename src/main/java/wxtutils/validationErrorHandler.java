package wxtutils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
* Pushes each validation warning and error, with its line number, to a reporter.<br>
* It never throws, so validation goes on to the end.
*/
public class validationErrorHandler implements ErrorHandler
{
    private reporter m_reporter = null;
    //-------------------------------------------------------------------------------------------------//
    /**
    * CONSTRUCTOR
    * @param rep - the reporter the messages go to
    */
    //-------------------------------------------------------------------------------------------------//
    public validationErrorHandler(reporter rep)    { m_reporter = rep; }
    //-------------------------------------------------------------------------------------------------//
    public void warning(SAXParseException e)    { push("validation_warning",e); }
    public void error(SAXParseException e)      { push("validation_error",e); }
    /**
     * This reports a fatal error without throwing; the parser may still stop after it.
     */
    public void fatalError(SAXParseException e) { push("validation_fatal",e); }
    //-------------------------------------------------------------------------------------------------//
    private void push(String key, SAXParseException e)
    {
    // The line number is -1 when the exception has no location, as with the errors ValidateString
    // wraps. For example, "12: message" is put in place of {0}.
    m_reporter.pushMessage(key, e.getLineNumber() + ": " + e.getMessage());
    }
}
