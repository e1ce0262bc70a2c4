/*
 * Drives MouseChordEditPane by clicking its controls, which Find locates by their text. It checks
 * that the editor opens on the chord's own button and modifier settings, and that save writes the
 * edited values into the mapping. Later clicks are checked to leave the mapping alone.
 */
package gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.junit.Test;

import mapping.MouseChord;
import mapping.MouseChordMapping;

public class MouseChordEditPaneTest {

	@Test
	public void applyStoresButtonActionAndModifiers() {
		MouseChordMapping map = new MouseChordMapping();
		MouseChord orig = new MouseChord();
		// Modifier 0x20 is Ctrl, so the Ctrl checkbox must open ticked; a new chord's button is
		// Left.
		orig.modifiers = 0x20;
		map.addChord(orig);
		MouseChordEditPane edit = new MouseChordEditPane(map, orig);
		// the editor opens on the chord's own settings
		assertEquals(true, Find.first(edit, JRadioButton.class, "Left").isSelected());
		assertEquals(true, Find.first(edit, JCheckBox.class, "Ctrl").isSelected());

		Find.first(edit, JToggleButton.class, "E").doClick();
		Find.first(edit, JToggleButton.class, "NUM").doClick();
		Find.first(edit, JRadioButton.class, "Right").doClick();
		Find.first(edit, JRadioButton.class, "Double click").doClick();
		// Ctrl is unticked, and Shift and Alt are ticked, so the modifiers become 0x40 | 0x80 =
		// 0xC0.
		Find.first(edit, JCheckBox.class, "Ctrl").doClick();
		Find.first(edit, JCheckBox.class, "Shift").doClick();
		Find.first(edit, JCheckBox.class, "Alt").doClick();
		edit.save();

		MouseChord saved = (MouseChord) map.getChordAt(0);
		assertEquals(1, map.getRowCount());
		// Right is button 0x02 and Double click is action 0x08.
		assertEquals(0x02, saved.buttonNum);
		assertEquals(0x08, saved.action);
		assertEquals(0xC0, saved.modifiers);
		assertEquals("N  MOOO", map.getValueAt(0, 0));
		assertEquals("Shift+Alt+Right Double click", map.getValueAt(0, 1));

		// later edits reach the mapping only through the next Apply
		Find.first(edit, JRadioButton.class, "Left").doClick();
		Find.first(edit, JToggleButton.class, "E").doClick();
		assertEquals("Shift+Alt+Right Double click", map.getValueAt(0, 1));
		assertEquals("N  MOOO", map.getValueAt(0, 0));
	}
}
