/*
 * Builds the help dialog and does not show it; the caller chooses whether it is modal. The
 * bundle's help text sits read-only in a scrolling text area, with a right-aligned Close button
 * that disposes the dialog.
 */
package galsator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import wxtutils.reporter;

/**
 * The plain help dialog, used when the help set cannot be loaded:
 * a scrolling text on how to use the program.
 */
public class helpContent extends JDialog
	{
	public helpContent(mainFrame parent,boolean modal)
		{
		super(parent,reporter.getBundleString("help_title"),modal);
		JTextArea text=new JTextArea(reporter.getBundleString("help_text"));
		text.setEditable(false);
		// Wrapping at word ends lets long lines fit the width, so the text scrolls only up and
		// down.
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setMargin(new Insets(5,5,5,5));
		// With the caret at the start, the scroll pane opens on the top of the text.
		text.setCaretPosition(0);
		JButton closeButton=new JButton(reporter.getBundleString("close"));
		closeButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent evt) { dispose(); } });
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(closeButton);
		getContentPane().add(new JScrollPane(text),BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		pack();
		}
	}
