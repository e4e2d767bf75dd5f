package galsator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import wxtutils.reporter;

/**
 * The dialog that chooses the local schema file used by Validate > local.
 */
public class setValidator extends JDialog
	{
	/** true when the dialog was closed by OK */
	protected boolean m_ok=false;
	/** the schema path or address */
	protected JTextField m_pathField=new JTextField(30);

	/**
	 * The caller chooses whether the dialog is modal. After it closes, isOk and getLocalPathURI
	 * give the result.
	 */
	public setValidator(mainFrame parent,boolean modal)
		{
		super(parent,reporter.getBundleString("validator_title"),modal);
		JButton browseButton=new JButton(reporter.getBundleString("browse"));
		JButton okButton=new JButton(reporter.getBundleString("ok"));
		JButton cancelButton=new JButton(reporter.getBundleString("cancel"));
		browseButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { browse(); } });
		okButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { m_ok=true; dispose(); } });
		cancelButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { m_ok=false; dispose(); } });

		JPanel pathPanel=new JPanel(new BorderLayout(5,5));
		pathPanel.add(new JLabel(reporter.getBundleString("schema_file")),BorderLayout.WEST);
		pathPanel.add(m_pathField,BorderLayout.CENTER);
		pathPanel.add(browseButton,BorderLayout.EAST);
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		pathPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		getContentPane().add(pathPanel,BorderLayout.NORTH);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		}

	/** Shows the current schema; null shows an empty field. */
	public void setLocation(URI uri)
		{
		// A file: URI is shown as a plain path. Any other URI is shown as written.
		if(uri==null) m_pathField.setText("");
		else if("file".equals(uri.getScheme())) m_pathField.setText(new File(uri).getPath());
		else m_pathField.setText(uri.toString());
		}

	public boolean isOk() { return m_ok; }

	/** The chosen schema as a URI: an address with a scheme as it is, else a file path; null when empty. */
	public URI getLocalPathURI()
		{
		// An empty or blank field gives null, which setValidationSchema stores as no schema.
		String s=m_pathField.getText().trim();
		if(s.length()==0) return null;
		try
			{
			URI uri=new URI(s);
			// a one-letter scheme is a Windows drive, so a path
			if(uri.getScheme()!=null && uri.getScheme().length()>1) return uri;
			}
		catch(Exception e) {;}
		// A relative path is resolved against the working directory.
		return new File(s).getAbsoluteFile().toURI();
		}

	//-------------------------------------------------------------------
	protected void browse()
		{
		JFileChooser chooser=new JFileChooser();
		simpleFileFilter filter=new simpleFileFilter();
		// Only .xsd files and folders are listed.
		filter.addExtension("xsd");
		filter.setDescription("XML Schema (xsd)");
		chooser.setFileFilter(filter);
		File current=new File(m_pathField.getText().trim());
		// The chooser opens in the folder of the path already typed, if any.
		if(m_pathField.getText().trim().length()>0) chooser.setCurrentDirectory(current.getAbsoluteFile().getParentFile());
		if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
			m_pathField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
