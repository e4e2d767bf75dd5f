package galsator;

import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and files with one of the added extensions.
 * Extensions are compared as written, so "xml" and "XML" are two extensions.
 */
public class simpleFileFilter extends FileFilter
	{
	/** the accepted extensions, without the dot */
	protected HashMap m_extensions=new HashMap();
	/** the text the chooser shows */
	protected String m_description="";

	/**
	 * The map is used as a set, so adding the same extension twice changes nothing.
	 */
	public void addExtension(String ext) { m_extensions.put(ext,ext); }
	public void setDescription(String d) { m_description=d; }
	public String getDescription() { return m_description; }

	public boolean accept(File f)
		{
		if(f==null) return false;
		// Folders are always accepted so that the chooser can move through them.
		if(f.isDirectory()) return true;
		String name=f.getName();
		// The extension is what follows the last dot: "a.tar.gz" gives "gz". A name with no dot is
		// rejected.
		int pos=name.lastIndexOf('.');
		if(pos<0) return false;
		return m_extensions.containsKey(name.substring(pos+1));
		}
	}
