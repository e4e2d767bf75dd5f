package wxtutils;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
* DOM helpers: parsing, serialising, XSLT, fragments and schema validation.
*/
public class domer
{
    //-------------------------------------------------------------------------------------------------//
    /**
    * Make a document builder, not namespace-aware so that XPaths such as //body match XHTML
    * @return the builder
    */
    //-------------------------------------------------------------------------------------------------//
    public static DocumentBuilder makeDocBuilder() throws ParserConfigurationException
    {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(false);
    return dbf.newDocumentBuilder();
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Parse a string
    * @param s - the xml text
    * @return the document
    */
    //-------------------------------------------------------------------------------------------------//
    public static Document makeDomFromString(String s) throws Exception
    {
    return makeDocBuilder().parse(new InputSource(new StringReader(s)));
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Parse a file or resource
    * @param theUri - the address
    * @return the document
    */
    //-------------------------------------------------------------------------------------------------//
    public static Document makeDomFromUri(URI theUri) throws Exception
    {
    return makeDocBuilder().parse(theUri.toString());
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Serialise a document
    * @param doc - the document
    * @param encoding - named in the XML declaration (UTF-8 when null)
    * @return the text
    */
    //-------------------------------------------------------------------------------------------------//
    public static String saveDomToString(Document doc, String encoding) throws Exception
    {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // This only names the encoding in the declaration; the result is a String, so no bytes are
    // encoded.
    t.setOutputProperty(OutputKeys.ENCODING, encoding==null ? "UTF-8" : encoding);
    t.setOutputProperty(OutputKeys.METHOD, "xml");
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    StringWriter sw = new StringWriter();
    t.transform(new DOMSource(doc), new StreamResult(sw));
    return sw.toString();
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Transform a string with XSLT
    * @param xml - the source text
    * @param xslt - the stylesheet address
    * @param parameters - stylesheet parameters, name=>value
    * @param options - output properties, name=>value (names are lower-cased)
    * @return the result text
    */
    //-------------------------------------------------------------------------------------------------//
    public static String makeTransformedStringFromString(String xml, URI xslt, HashMap parameters, HashMap options) throws Exception
    {
    // The stylesheet is compiled again on every call.
    Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xslt.toString()));
    // parameters and options must not be null, and their keys must be Strings, or the cast fails.
    for (Iterator it=parameters.entrySet().iterator();it.hasNext();)    {
        Map.Entry e=(Map.Entry)it.next();
        t.setParameter((String)e.getKey(), e.getValue());
        }
    for (Iterator it=options.entrySet().iterator();it.hasNext();)    {
        Map.Entry e=(Map.Entry)it.next();
        // Option names are lower-cased, for example "INDENT" becomes "indent", so they match the
        // standard output property names. Values must be Strings.
        t.setOutputProperty(((String)e.getKey()).toLowerCase(), (String)e.getValue());
        }
    StringWriter sw = new StringWriter();
    t.transform(new StreamSource(new StringReader(xml)), new StreamResult(sw));
    return sw.toString();
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Parse a text as a fragment; several top-level elements and text are allowed
    * @param text - the markup, with or without an XML declaration
    * @param encoding - the page's encoding (the text is characters already, so it is not used)
    * @return the fragment, owned by a new document
    * @throws Exception when the text is not well-formed
    */
    //-------------------------------------------------------------------------------------------------//
    public static DocumentFragment produceDocFragmentFromString(String text, String encoding) throws Exception
    {
    // A declaration inside the wrapper element would not be well-formed, so only one at the very
    // start is removed. For example, "  <?xml version="1.0"?><p/>" becomes "<p/>".
    String body = text.replaceFirst("^\\s*<\\?xml[^>]*\\?>","");
    // Wrapping makes several top-level elements and bare text one document. Only the wrapper's
    // children are kept, so its name never shows up in the result.
    Document parsed = makeDomFromString("<wxt_dummy>" + body + "</wxt_dummy>");
    // The fragment gets a document of its own, so it does not share an owner with the parsed
    // wrapper.
    Document doc = makeDocBuilder().newDocument();
    DocumentFragment df = doc.createDocumentFragment();
    for (Node n=parsed.getDocumentElement().getFirstChild();n!=null;n=n.getNextSibling())    {
        // importNode copies deeply and leaves the parsed tree unchanged, so walking the siblings
        // is not disturbed by the append.
        df.appendChild(doc.importNode(n,true));
        }
    return df;
    }
    //-------------------------------------------------------------------------------------------------//
    /**
    * Validate a text against a W3C XML Schema; every warning and error, and a schema that cannot
    * be read, reach the handler
    * @param xml - the text
    * @param schema - the schema address
    * @param handler - receives the problems
    */
    //-------------------------------------------------------------------------------------------------//
    public static void ValidateString(String xml, URI schema, ErrorHandler handler)
    {
    try {
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        sf.setErrorHandler(handler);
        // The stream is opened here so that an unreadable schema turns into an exception handled
        // below instead of reaching the factory.
        InputStream in = schema.toURL().openStream();  // an unreadable schema throws here
        Schema s;
        // The system id lets relative includes and imports in the schema resolve against its
        // address. The stream is closed even when newSchema fails.
        try { s = sf.newSchema(new StreamSource(in,schema.toString())); }
        finally { in.close(); }
        Validator v = s.newValidator();
        v.setErrorHandler(handler);
        v.validate(new StreamSource(new StringReader(xml)));
        }
    catch (SAXParseException pe)    { }  // a fatal error, already passed to the handler
    catch (Exception e)    {
        // Other failures reach the handler as one error without a location. A throw from the
        // handler is swallowed, so this method never throws.
        try { handler.error(new SAXParseException(e.toString(),null)); }
        catch (SAXException se)    { }
        }
    }
}
