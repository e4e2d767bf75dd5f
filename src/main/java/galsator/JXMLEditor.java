package galsator;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

/**
 * The script editor: an editor pane whose document is made by the given kit
 * (REXMLTypes.Kit gives an XMLEditorDocument).
 */
public class JXMLEditor extends JEditorPane
	{
	public JXMLEditor(EditorKit kit)
		{
		// The kit is set first so that its document replaces the pane's default one.
		setEditorKit(kit);
		setFont(new Font("Monospaced",Font.PLAIN,12));
		}
	}
