package gui;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mapping.Chord;
import mapping.ChordMapping;
import mapping.KeyChord;

/**
 * Edits one key chord. Changes stay in a copy until save passes every check.
 */
public class KeyChordEditPane extends JPanel {
    private static final long serialVersionUID = 9118929951831435513L;
    JPanel chordPanel = new JPanel();
    JPanel keyPanel = new JPanel();
    KeyChord ch;
    JTextField text;
    private KeyChord chOrig;
    private ChordMapping mapping;

    /**
     * Creates an edit pane working on a copy of the given chord.
     * 
     * @param mappingin
     *            ChordMapping argument
     * @param chIn
     *            Chord argument
     */
    public KeyChordEditPane(ChordMapping mappingin, KeyChord chIn) {
        super();
        mapping = mappingin;
        // Edits go to a clone, so the mapping is not touched until save succeeds.
        ch = chIn.clone();
        chOrig = chIn;
        BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(layout);
        chordPanel = new ChordPane(ch);
        keyPanel = new KeysetPane(this);
        add(chordPanel);
        add(keyPanel);
    }

    protected void save() {
        // The checks run in order. A chord needs at least one button and one key pair, cannot use
        // only thumb buttons, and must not duplicate another chord.
        if (ch.getButtons().size() == 0 || ch.Keypairs.size() == 0) {
            JOptionPane.showMessageDialog(this, "Cannot save an empty chord.", "Error", JOptionPane.ERROR_MESSAGE);
        } else if (Chord.ThumbButtonNames.keySet().containsAll(ch.getButtons())) {
            JOptionPane.showMessageDialog(
                    this,
                    "The firmware currently does not support chords make entirely of thumb buttons.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        } else if (mapping.chordExists(ch, chOrig)) {
            JOptionPane.showMessageDialog(this, "A chord for " + ch.getThumbRepr() + " " + ch.getFingerRepr()
                    + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // A copy is stored, so later edits stay in this pane until the next save passes the
            // checks; that copy becomes the new original for the next save to replace.
            KeyChord stored = ch.clone();
            mapping.replaceChord(chOrig, stored);
            chOrig = stored;
        }
    }

}
