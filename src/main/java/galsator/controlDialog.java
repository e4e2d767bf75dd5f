package galsator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import wxtutils.reporter;

/**
 * The modal dialog of Control > Links: which tag/attribute pairs to check,
 * and whether absolute references are checked too.
 */
public class controlDialog extends JDialog
	{
	/** the tag/attribute pairs that can be checked */
	protected static final String[][] PAIRS={{"a","href"},{"img","src"},{"link","href"},{"script","src"}};
	/** one check box per pair */
	protected JCheckBox[] m_pairBoxes=new JCheckBox[PAIRS.length];
	/** check absolute references */
	protected JCheckBox m_externalBox=new JCheckBox(reporter.getBundleString("check_absolute"),false);
	/** true when closed by OK */
	protected boolean m_doIt=false;

	/**
	 * The dialog is modal, and its title carries the script path. After it closes, the caller
	 * reads doTheJob and the lists.
	 */
	public controlDialog(mainFrame parent,scriptFrame frame)
		{
		super(parent,reporter.getBundleString("control_title",frame.getScriptPath()),true);
		JPanel checkPanel=new JPanel(new GridLayout(0,1));
		for(int ix=0;ix<PAIRS.length;ix++)
			{
			// Every pair starts ticked. Its label is the tag and attribute joined by a space.
			m_pairBoxes[ix]=new JCheckBox(PAIRS[ix][0]+" "+PAIRS[ix][1],true);
			checkPanel.add(m_pairBoxes[ix]);
			}
		checkPanel.add(m_externalBox);
		JButton okButton=new JButton(reporter.getBundleString("ok"));
		JButton cancelButton=new JButton(reporter.getBundleString("cancel"));
		okButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { m_doIt=true; dispose(); } });
		cancelButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { m_doIt=false; dispose(); } });
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(checkPanel,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		}

	/** True when the dialog was closed by OK. */
	public boolean doTheJob() { return m_doIt; }

	/** The ticked pairs, each a String[]{tag, attribute}. */
	public Vector getTagAttList()
		{
		// Each call returns a new Vector with new arrays, in PAIRS order. It is empty when nothing
		// is ticked.
		Vector v=new Vector();
		for(int ix=0;ix<PAIRS.length;ix++)
			if(m_pairBoxes[ix].isSelected()) v.add(new String[]{PAIRS[ix][0],PAIRS[ix][1]});
		return v;
		}

	/** True when absolute references are to be checked. */
	public boolean getExternalCheck() { return m_externalBox.isSelected(); }
	}
