/*
 * Tests the key chord editor and table. KeyChordEditPane works on its own chord, edit.ch, which
 * reaches the mapping only when save is called. Save refuses some chords and signals this with a
 * HeadlessException when tests run without a display. KeysetPane turns keys into text and parses
 * text back. ChordTransferHandler moves, copies and pastes rows in a JTable over the mapping.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.awt.dnd.DnDConstants;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;
import javax.swing.text.PlainDocument;

import org.junit.Test;

import configuration.ConfigSetV4;
import mapping.KeyChord;
import mapping.KeyChordMapping;
import mapping.Keyset;

public class KeyChordPaneTest {

	/**
	 * Builds a chord on one button, with modifier and keycode values taken two at a time.
	 */
	static KeyChord chord(int button, int... modifierAndKeycode) {
		KeyChord ch = new KeyChord();
		ch.getButtons().add(button);
		for (int i = 0; i < modifierAndKeycode.length; i += 2) {
			ch.Keypairs.add(new Keyset((char) modifierAndKeycode[i], (char) modifierAndKeycode[i + 1]));
		}
		return ch;
	}

	/**
	 * Each key becomes "modifier/keycode " with a trailing space, so an empty key list gives "".
	 */
	static String keys(Vector<Keyset> keys) {
		String ret = "";
		for (Keyset k : keys) {
			ret += k.getModifier() + "/" + k.getKeycode() + " ";
		}
		return ret;
	}

	@Test
	public void editorTextAndParseAreInverse() throws Exception {
		KeyChordMapping map = new KeyChordMapping();
		KeyChord ch = chord(1, 0x00, 0x04, 0x01, 0x1B, 0x05, 0x3A, 0x02, 0xC8, 0x20, 0x05, 0x00, 0x28);
		map.addChord(ch);
		KeyChordEditPane edit = new KeyChordEditPane(map, ch);
		KeysetPane pane = (KeysetPane) edit.keyPanel;

		String text = pane.getKeysetString(edit.ch.Keypairs);
		// A modifier tag opens where a modifier starts and closes where it ends. Keycode 200 has
		// no name, so it shows as <Keycode 200>. RightShift (0x20) with keycode 0x05 shows as the
		// shifted character B.
		assertEquals("a<Ctrl>x<Alt><F1></Ctrl></Alt><Shift><Keycode 200></Shift>B<Enter>", text);
		assertEquals(text, map.getValueAt(0, 1));
		// the editor reparsed its own text when it opened
		assertEquals("0/4 1/27 5/58 2/200 32/5 0/40 ", keys(edit.ch.Keypairs));

		// Tracing the text: GUI is 0x08 and q is 0x04 + 16 = 20. The newline adds no key. Space is
		// 0x2C = 44. "?" is the shifted 0x38 = 56 with modifier 32. Keypad 7 is 0x54 + 11 = 95.
		pane.checkTextBox(docOf("<GUI>q</GUI>\n<Keycode 42> ?<Keypad 7>"));
		assertEquals("8/20 0/42 0/44 32/56 0/95 ", keys(edit.ch.Keypairs));
	}

	@Test
	public void keycodeRowInsertsKeycodesUpTo255() throws Exception {
		KeyChordMapping map = new KeyChordMapping();
		KeyChord ch = chord(1);
		map.addChord(ch);
		KeyChordEditPane edit = new KeyChordEditPane(map, ch);
		// The first text field in the editor is the keycode entry. Only digits reach it, so the x
		// is dropped and the text reads 40.
		JTextField keycode = Find.first(edit, JTextField.class, null);
		keycode.getDocument().insertString(0, "4", null);
		keycode.getDocument().insertString(2, "0", null);
		keycode.getDocument().insertString(2, "x", null);
		assertEquals("40", keycode.getText());

		// The Insert button in the same row as the field appends keycode 40 with no modifier.
		Find.first(keycode.getParent(), JButton.class, "Insert").doClick();
		assertEquals("0/40 ", keys(edit.ch.Keypairs));
	}

	@Test
	public void applyStoresTheEditedChord() {
		KeyChordMapping map = new KeyChordMapping();
		KeyChord orig = chord(1, 0, 0x04);
		map.addChord(orig);
		KeyChordEditPane edit = new KeyChordEditPane(map, orig);
		// The F and CTRL toggles add two chord buttons to button 1; after Apply they appear as 6
		// and 8.
		Find.first(edit, JToggleButton.class, "F").doClick();
		Find.first(edit, JToggleButton.class, "CTRL").doClick();
		((KeysetPane) edit.keyPanel).checkTextBox(docOf("<Alt>z</Alt>"));

		edit.save();
		assertEquals(1, map.getRowCount());
		// Apply puts a new chord object in row 0 in place of the original, so the row count stays
		// 1.
		assertNotSame(orig, map.getChordAt(0));
		assertEquals("[1, 6, 8]", new TreeSet<Integer>(map.getChordAt(0).getButtons()).toString());
		assertEquals("<Alt>z</Alt>", map.getValueAt(0, 1));
		assertEquals("C  RMOO", map.getValueAt(0, 0));

		// later edits reach the mapping only through the next Apply
		Find.first(edit, JToggleButton.class, "F").doClick();
		// These toggles change only the editor's chord; the mapping keeps the text from the last
		// save.
		Find.first(edit, JToggleButton.class, "A").doClick();
		assertEquals("C  RMOO", map.getValueAt(0, 0));
	}

	@Test
	public void applyRefusesEmptyThumbOnlyAndDuplicateChords() {
		KeyChordMapping map = new KeyChordMapping();
		map.addChord(chord(1, 0, 0x04));
		KeyChord other = chord(2, 0, 0x05);
		map.addChord(other);

		// All three editors start from the chord in row 1. They are changed to have no keys, only
		// button 4, and button 1, which duplicates row 0.
		KeyChordEditPane empty = new KeyChordEditPane(map, other);
		empty.ch.Keypairs.clear();
		KeyChordEditPane thumbs = new KeyChordEditPane(map, other);
		thumbs.ch.getButtons().set(0, 4);
		KeyChordEditPane duplicate = new KeyChordEditPane(map, other);
		duplicate.ch.getButtons().set(0, 1);
		for (KeyChordEditPane edit : new KeyChordEditPane[] {empty, thumbs, duplicate}) {
			try {
				edit.save();
				fail("saved a chord that must be refused");
			} catch (HeadlessException e) {
				// the refusal message could not be shown here
			}
			// After each refused save, row 1 still holds the same chord object.
			assertSame(other, map.getChordAt(1));
		}
	}

	@Test
	public void tableShowsChordsAndMovesThem() {
		KeyChordMapping map = threeChords();
		JTable table = new JTable(map);
		assertEquals("O  ROOO", table.getValueAt(0, 0));
		assertEquals("a", table.getValueAt(0, 1));

		// a drag that is cancelled or refused keeps the chords
		table.setRowSelectionInterval(0, 1);
		ChordTransferHandler handler = new ChordTransferHandler();
		// With ACTION_NONE, exportDone removes nothing, so a cancelled or refused drag keeps all
		// three rows.
		handler.exportDone(table, handler.createTransferable(table), DnDConstants.ACTION_NONE);
		assertEquals(3, map.getRowCount());

		// drag the first two rows below the last one
		ChordTransferable moved = (ChordTransferable) handler.createTransferable(table);
		for (int i = 0; i < moved.getChords().length; i++) {
			// The test plays the drop side itself, giving a, b, c, a', b'. The move then removes
			// the selected source rows 0 and 1, leaving c, a', b'.
			map.addChord(moved.getChords()[i], 3 + i);
		}
		handler.exportDone(table, moved, DnDConstants.ACTION_MOVE);
		assertEquals("c a b", table.getValueAt(0, 1) + " " + table.getValueAt(1, 1) + " " + table.getValueAt(2, 1));
	}

	@Test
	public void clipboardPasteInsertsAtTheSelectedRow() {
		KeyChordMapping map = threeChords();
		JTable table = new JTable(map);
		table.setRowSelectionInterval(1, 1);
		ChordTransferable copied = new ChordTransferable(map.getChordAt(2));

		// Pasting c with row 1 selected inserts it there: a, c, b, c.
		assertTrue(new ChordTransferHandler().importData(new TransferHandler.TransferSupport(table, copied)));
		assertEquals("a c b c", table.getValueAt(0, 1) + " " + table.getValueAt(1, 1) + " "
				+ table.getValueAt(2, 1) + " " + table.getValueAt(3, 1));
		// the one inserted row is selected with the row that was, which moved down by one
		assertArrayEquals(new int[] {1, 2}, table.getSelectedRows());
	}

	/** a config's key chord map holding the chords a, b and c */
	static KeyChordMapping threeChords() {
		KeyChordMapping map = new ConfigSetV4().getConfigMap();
		map.addChord(chord(1, 0, 0x04));
		map.addChord(chord(2, 0, 0x05));
		map.addChord(chord(3, 0, 0x06));
		return map;
	}

	/**
	 * Wraps the checked exception from insertString so the tests can build documents inline.
	 */
	static PlainDocument docOf(String text) {
		PlainDocument doc = new PlainDocument();
		try {
			doc.insertString(0, text, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return doc;
	}
}
