package galsator;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * The regular expressions and colours of the XML token types in the script editor.
 * PATTERNS[i] is drawn in COLORS[i], in this order, so a later type wins where they overlap.
 */
public class REXMLTypes
	{
	/** tag names with their brackets, declarations and the closing brackets */
	public static final Pattern TAG=Pattern.compile("</?[\\w:.\\-]+|<\\?[\\w:.\\-]*|\\??/?>");
	/** attribute names, followed by = */
	public static final Pattern ATTRIBUTE=Pattern.compile("[\\w:.\\-]+(?=\\s*=)");
	/** quoted attribute values */
	public static final Pattern VALUE=Pattern.compile("\"[^\"]*\"|'[^']*'");
	/** comments, also over several lines */
	public static final Pattern COMMENT=Pattern.compile("<!--.*?-->",Pattern.DOTALL);

	/**
	 * PATTERNS and COLORS are parallel arrays. Comment comes last so that it recolours tags and
	 * values found inside a comment.
	 */
	public static final Pattern[] PATTERNS={TAG,ATTRIBUTE,VALUE,COMMENT};
	/**
	 * Each colour is the colour of the PATTERNS entry at the same index.
	 */
	public static final Color[] COLORS=
		{
		new Color(0,0,160),	// tag: dark blue
		new Color(160,0,0),	// attribute: dark red
		new Color(0,128,0),	// value: green
		new Color(128,128,128)	// comment: grey
		};
	/** the colour of everything else */
	public static final Color TEXT_COLOR=Color.black;

	//-------------------------------------------------------------------
	/** The editor kit of the script editor: its documents are XMLEditorDocuments. */
	public static class Kit extends StyledEditorKit
		{
		/**
		 * JEditorPane.setEditorKit uses this to make the pane's new document.
		 */
		public Document createDefaultDocument() { return new XMLEditorDocument(); }
		}
	}
