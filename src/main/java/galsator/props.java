package galsator;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;
import java.util.Vector;

/**
 * The settings kept between runs, in the file .wxt.properties in the user's home folder.
 * Read when made, written by saveConfig.
 */
public class props
	{
	/** at most this many recent scripts are kept */
	public static final int MAX_RECENT=10;
	/** the settings file */
	protected File m_file=null;
	/** the settings, as read or set */
	protected Properties m_props=new Properties();
	/** the recent script paths, latest first */
	protected Vector m_recent=new Vector(MAX_RECENT);

	/** Reads the settings file when there is one; otherwise the defaults apply. */
	public props()
		{
		// The file sits in the user's home folder and is only read when it exists.
		m_file=new File(System.getProperty("user.home"),".wxt.properties");
		if(m_file.exists())
			{
			try
				{
				InputStream in=new FileInputStream(m_file);
				// The stream is closed even when load fails. A failed read leaves the defaults in
				// place.
				try { m_props.load(in); } finally { in.close(); }
				}
			catch(Exception e) { System.out.println("props: cannot read "+m_file); }
			}
		// The keys recent.0 onward are read in order. The first missing index ends the list, so
		// entries after a gap are dropped.
		for(int ix=0;ix<MAX_RECENT;ix++)
			{
			String s=m_props.getProperty("recent."+ix);
			if(s==null) break;
			m_recent.add(s);
			}
		}

	/** Writes the settings file; false when it cannot be written. */
	public boolean saveConfig()
		{
		// Keys beyond the current list are removed, so a shorter list leaves no old entries behind
		// in the file.
		for(int ix=0;ix<MAX_RECENT;ix++)
			{
			if(ix<m_recent.size()) m_props.setProperty("recent."+ix,(String)m_recent.elementAt(ix));
			else m_props.remove("recent."+ix);
			}
		try
			{
			OutputStream out=new FileOutputStream(m_file);
			try { m_props.store(out,"WXT settings"); } finally { out.close(); }
			return true;
			}
		catch(Exception e) { System.out.println("props: cannot write "+m_file); return false; }
		}

	//---- helpers -------------------------------------------------------
	protected int getInt(String key,int def)
		{
		// A missing key passes null to parseInt and throws, so it falls back to def just like text
		// that is not a number.
		try { return Integer.parseInt(m_props.getProperty(key)); }
		catch(Exception e) { return def; }
		}
	protected double getDouble(String key,double def)
		{
		try { return Double.parseDouble(m_props.getProperty(key)); }
		catch(Exception e) { return def; }
		}

	//---- window and view -----------------------------------------------
	public Rectangle getFrameBounds()
		{
		// The defaults are a 900 x 650 frame at 50,50.
		return new Rectangle(getInt("frame.x",50),getInt("frame.y",50),
			getInt("frame.width",900),getInt("frame.height",650));
		}
	public void setFrameBounds(Rectangle r)
		{
		m_props.setProperty("frame.x",String.valueOf(r.x));
		m_props.setProperty("frame.y",String.valueOf(r.y));
		m_props.setProperty("frame.width",String.valueOf(r.width));
		m_props.setProperty("frame.height",String.valueOf(r.height));
		}
	public int getLayoutIndex() { return getInt("layout",0); }
	public void setLayoutIndex(int ix) { m_props.setProperty("layout",String.valueOf(ix)); }
	public String getLookAndFeelName() { return m_props.getProperty("lookandfeel","Metal"); }
	public void setLookAndFeelName(String name) { m_props.setProperty("lookandfeel",name); }

	//---- validation ----------------------------------------------------
	/** The local schema, or null when none is set or it is not a URI. */
	public URI getValidationSchema()
		{
		String s=m_props.getProperty("schema");
		if(s==null) return null;
		try { return new URI(s); } catch(Exception e) { return null; }
		}
	public void setValidationSchema(URI uri)
		{
		// null removes the key, so getValidationSchema then returns null.
		if(uri==null) m_props.remove("schema");
		else m_props.setProperty("schema",uri.toString());
		}

	//---- paper, in points; A4 portrait by default ------------------------
	public double getPaperWidth() { return getDouble("paper.width",595.0); }
	public void setPaperWidth(double w) { m_props.setProperty("paper.width",String.valueOf(w)); }
	public double getPaperHeight() { return getDouble("paper.height",842.0); }
	public void setPaperHeight(double h) { m_props.setProperty("paper.height",String.valueOf(h)); }
	/**
	 * The defaults are 595 x 842 points in portrait.
	 */
	public int getPaperOrientation() { return getInt("paper.orientation",PageFormat.PORTRAIT); }
	public void setPaperOrientation(int o) { m_props.setProperty("paper.orientation",String.valueOf(o)); }

	//---- recent scripts ------------------------------------------------
	/** The i-th recent script path, latest first; null past the last. */
	public String getRecentFilePath(int i)
		{
		// An index out of range gives null and not an exception.
		if(i<0 || i>=m_recent.size()) return null;
		return (String)m_recent.elementAt(i);
		}
	/** The folder of the i-th recent script, for a file chooser; null when none. */
	public File getRecentFile(int i)
		{
		String s=getRecentFilePath(i);
		if(s==null) return null;
		// A relative path is resolved against the working directory before its folder is taken.
		return new File(s).getAbsoluteFile().getParentFile();
		}
	/** Puts path in front of the list, once, and keeps at most MAX_RECENT. */
	public void addRecentFile(String path)
		{
		// Removing first keeps each path in the list once. For example, adding y to [x, y] gives
		// [y, x]. setSize drops the oldest entries beyond MAX_RECENT.
		m_recent.remove(path);
		m_recent.insertElementAt(path,0);
		if(m_recent.size()>MAX_RECENT) m_recent.setSize(MAX_RECENT);
		}
	public void removeRecentFile(String path) { m_recent.remove(path); }
	}
