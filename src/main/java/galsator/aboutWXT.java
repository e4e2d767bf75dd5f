/*
 * Builds a modal About box over the main frame and does not show it; the caller must. The box
 * holds the program name in large bold type, two centred lines for version and build date, and a
 * Close button. All texts but the name come from the resource bundle, and the version and build
 * date are themselves bundle strings passed into their lines.
 */
package galsator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import wxtutils.reporter;

/**
 * The About box: the program's version and build date, and a button to close it.
 */
public class aboutWXT extends JDialog
	{
	public aboutWXT(mainFrame parent)
		{
		// Modal, so showing it blocks the caller until Close disposes it.
		super(parent,reporter.getBundleString("about_title"),true);
		JLabel name=new JLabel("WXT",SwingConstants.CENTER);
		name.setFont(new Font("SansSerif",Font.BOLD,24));
		// One column whose rows grow with each added label, all of equal height.
		JPanel textPanel=new JPanel(new GridLayout(0,1));
		textPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		textPanel.add(name);
		textPanel.add(new JLabel(reporter.getBundleString("about_version",reporter.getBundleString("version")),SwingConstants.CENTER));
		textPanel.add(new JLabel(reporter.getBundleString("about_build_date",reporter.getBundleString("build_date")),SwingConstants.CENTER));
		JButton closeButton=new JButton(reporter.getBundleString("close"));
		closeButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { dispose(); } });
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(closeButton);
		getContentPane().add(textPanel,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		// Enter in the dialog presses Close.
		getRootPane().setDefaultButton(closeButton);
		pack();
		}
	}
