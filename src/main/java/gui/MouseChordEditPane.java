/*
 * Edits one chord of a mapping on a working copy: the chord panel and the mouse action pane both
 * change ch, and save validates it before replacing the mapped entry.
 */
package gui;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mapping.Chord;
import mapping.ChordMapping;

public class MouseChordEditPane extends JPanel
{
	private static final long serialVersionUID = 9118929951831435513L;

	JPanel chordPanel = new JPanel();
	JPanel MousePanel = new JPanel();
	Chord ch;
	JTextField text;

	private Chord chOrig;
	private ChordMapping mapping;
	private MouseActionPane actionPanel;

	public MouseChordEditPane(ChordMapping mappingin, Chord chIn)
	{
		super();

		mapping=mappingin;
		// ch is set here, before MouseActionPane is constructed, because that constructor reads
		// it; the clone keeps unsaved edits out of the mapping.
		ch=chIn.clone();
		chOrig=chIn;
		
		BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
		this.setLayout(layout);
		
		chordPanel = new ChordPane(ch);
		this.actionPanel = new MouseActionPane(this);
		this.add(chordPanel);
		this.add(actionPanel);
		
	}

	protected void save()
	{
		if(ch.getButtons().size()==0)
		{
			JOptionPane.showMessageDialog(this, "Cannot save an empty chord.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// A chord whose buttons all appear among the thumb-button names is refused, as is an empty
		// one above.
		if(Chord.ThumbButtonNames.keySet().containsAll(ch.getButtons()))
		{
			JOptionPane.showMessageDialog(this, "The firmware currently does not support chords make entirely of thumb buttons.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if(mapping.chordExists(ch, chOrig))
		{
			JOptionPane.showMessageDialog(this, "A chord for "+ch.getThumbRepr()+" "+ch.getFingerRepr()+" already exists.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A copy is stored, so further edits act on ch only and reach the mapping through the next
		// save; the copy becomes the entry that save replaces.
		Chord stored=ch.clone();
		mapping.replaceChord(chOrig,stored);
		chOrig=stored;
	}
}
