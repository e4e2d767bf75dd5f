package galsator;

import java.util.regex.Matcher;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The script editor's document. Every insert and remove marks the owner dirty and
 * recolours the whole text by the token types of REXMLTypes.
 */
public class XMLEditorDocument extends DefaultStyledDocument
	{
	/** the frame whose script this is, or null */
	protected scriptFrame m_owner=null;

	/**
	 * With a null owner, edits mark nothing dirty but are still coloured.
	 */
	public void setOwner(scriptFrame owner) { m_owner=owner; }

	public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
		{
		// An empty insert neither marks the owner dirty nor recolours.
		if(str==null || str.length()==0) return;
		super.insertString(offs,str,a);
		changed();
		}

	public void remove(int offs,int len) throws BadLocationException
		{
		// A zero-length remove does nothing either.
		if(len==0) return;
		super.remove(offs,len);
		changed();
		}

	//-------------------------------------------------------------------
	/** Marks the owner dirty and recolours; colouring only changes attributes, so it marks nothing. */
	protected void changed()
		{
		if(m_owner!=null) m_owner.setDirty(true);
		colour();
		}

	/** Colours the whole text: first all plain, then each token type in turn. */
	public void colour()
		{
		String text;
		try { text=getText(0,getLength()); }
		catch(BadLocationException e) { return; }
		SimpleAttributeSet plain=new SimpleAttributeSet();
		StyleConstants.setForeground(plain,REXMLTypes.TEXT_COLOR);
		// replace=true wipes the previous colours. The token colours after it use false, so each
		// one only changes the foreground on top.
		setCharacterAttributes(0,text.length(),plain,true);
		// The whole text is scanned on every edit, so the time taken grows with the script's
		// length.
		for(int ix=0;ix<REXMLTypes.PATTERNS.length;ix++)
			{
			SimpleAttributeSet att=new SimpleAttributeSet();
			StyleConstants.setForeground(att,REXMLTypes.COLORS[ix]);
			Matcher m=REXMLTypes.PATTERNS[ix].matcher(text);
			while(m.find())
				setCharacterAttributes(m.start(),m.end()-m.start(),att,false);
			}
		}
	}
