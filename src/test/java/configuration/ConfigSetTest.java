/*
 * Saves config sets of each format version to temporary files and reads them back through
 * ConfigSet.loadConfigSet. Chords are compared through a text description rather than as objects.
 * One test checks the version 4 header and entry bytes directly. Older versions are also upgraded
 * with the ConfigSetV4 copy constructor, and the factory resource is checked against its expected
 * labels.
 */
package configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mapping.Chord;
import mapping.KeyChord;
import mapping.KeyChordMapping;
import mapping.Keyset;
import mapping.MouseChord;

public class ConfigSetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Takes the button numbers, then modifier and keycode values two at a time, so the varargs
	 * must have an even count.
	 */
	static KeyChord keyChord(int[] buttons, int... modifierAndKeycode) {
		KeyChord ch = new KeyChord();
		for (int b : buttons) {
			ch.getButtons().add(b);
		}
		for (int i = 0; i < modifierAndKeycode.length; i += 2) {
			ch.Keypairs.add(new Keyset((char) modifierAndKeycode[i], (char) modifierAndKeycode[i + 1]));
		}
		return ch;
	}

	/** a single-key chord, a multi-key chord with a modifier, and another single-key chord */
	static KeyChordMapping sampleKeys() {
		KeyChordMapping map = new KeyChordMapping();
		map.addChord(keyChord(new int[] {1}, 0x00, 0x04));
		map.addChord(keyChord(new int[] {4, 6}, 0x01, 0x1B, 0x01, 0x1C, 0x00, 0x28));
		map.addChord(keyChord(new int[] {15, 13, 0}, 0x20, 0x05));
		return map;
	}

	/**
	 * Sorts a copy of the buttons so the comparison ignores the order they were added in. Key
	 * chords add modifier/keycode per key; mouse chords add button/action/modifiers.
	 */
	static String describe(Chord ch) {
		Vector<Integer> buttons = new Vector<Integer>(ch.getButtons());
		Collections.sort(buttons);
		String ret = buttons.toString();
		if (ch instanceof KeyChord) {
			for (Keyset k : ((KeyChord) ch).Keypairs) {
				ret += " " + k.getModifier() + "/" + k.getKeycode();
			}
		} else {
			MouseChord m = (MouseChord) ch;
			ret += " " + m.buttonNum + "/" + m.action + "/" + m.modifiers;
		}
		return ret;
	}

	/**
	 * Chords are matched by position, so the order of the map must survive the round trip.
	 */
	static void assertSameChords(Vector<Chord> expected, Vector<Chord> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(describe(expected.get(i)), describe(actual.get(i)));
		}
	}

	@Test
	public void version4KeyChordsRoundTrip() throws Exception {
		ConfigSetV4 config = new ConfigSetV4(sampleKeys());
		File f = tmp.newFile("keys.cfg");
		config.saveConfigTo(f);

		byte[] bytes = Files.readAllBytes(f.toPath());
		// header: version, key map at 16, mouse map after 3 entries + end
		assertEquals(4, bytes[0]);
		assertEquals(16, bytes[1]);
		// The key map starts at 16 and holds 3 entries plus the end entry of 4 bytes each: 16 + 4
		// * 4 = 32.
		assertEquals(32, bytes[3]);
		// first entry: button 1 is bit 1 of a little-endian word, then modifier and keycode
		assertArrayEquals(new byte[] {0x02, 0x00, 0x00, 0x04}, Arrays.copyOfRange(bytes, 16, 20));
		// the multi-key chord points to string map entry 0
		assertArrayEquals(new byte[] {0x50, 0x00, (byte) 0xFF, 0x00}, Arrays.copyOfRange(bytes, 20, 24));
		// Buttons 15, 13 and 0 set bits 15, 13 and 0: the low byte is 0x01 and the high byte is
		// 0x80 + 0x20 = 0xA0.
		assertArrayEquals(new byte[] {0x01, (byte) 0xA0, 0x20, 0x05}, Arrays.copyOfRange(bytes, 24, 28));

		ConfigSet loaded = ConfigSet.loadConfigSet(f);
		assertSame(ConfigSetV4.class, loaded.getClass());
		// The saved multi-key chord comes back with all three keys, so the string map entry it
		// points to was read back as well.
		assertSameChords(config.getConfigMap().getMappings(), loaded.getConfigMap().getMappings());
	}

	@Test
	public void version4MouseChordsRoundTrip() throws Exception {
		ConfigSetV4 config = new ConfigSetV4();
		// Each row is button, action and modifiers. Every value stays inside its own bits (0x07,
		// 0x18, 0xE0), so the OR written to the file splits back apart, e.g. 0x04 | 0x10 | 0xA0 =
		// 0xB4.
		int[][] values = {{0x01, 0x00, 0x00}, {0x02, 0x08, 0x40}, {0x04, 0x10, 0xA0}};
		for (int i = 0; i < values.length; i++) {
			MouseChord ch = new MouseChord();
			// Buttons 1 + i and 12 give each chord a distinct, non-zero chord word, so no entry
			// reads as the end entry.
			ch.getButtons().add(1 + i);
			ch.getButtons().add(12);
			ch.buttonNum = values[i][0];
			ch.action = values[i][1];
			ch.modifiers = values[i][2];
			config.getMouseMap().addChord(ch);
		}
		// A key chord is added as well, so both maps are written and read in the same file.
		config.getConfigMap().addChord(keyChord(new int[] {2}, 0, 0x05));
		File f = tmp.newFile("mouse.cfg");
		config.saveConfigTo(f);

		ConfigSetV4 loaded = (ConfigSetV4) ConfigSet.loadConfigSet(f);
		assertSameChords(config.getMouseMap().getMappings(), loaded.getMouseMap().getMappings());
		assertSameChords(config.getConfigMap().getMappings(), loaded.getConfigMap().getMappings());
		// Row 2 has modifiers 0xA0 = Ctrl 0x20 + Alt 0x80, button 0x04 (Middle) and action 0x10
		// (Toggle).
		assertEquals("Ctrl+Alt+Middle Toggle", loaded.getMouseMap().getValueAt(2, 1));
	}

	@Test
	public void olderVersionsLoadAndUpgradeToVersion4() throws Exception {
		// Versions 1 to 3 are each given the same chords and MousemodeTime; versions 2 and 3 also
		// get a KeyrepeatDelay.
		ConfigSetV1 v1 = new ConfigSetV1(sampleKeys());
		v1.MousemodeTime = 1200;
		ConfigSetV2 v2 = new ConfigSetV2(sampleKeys());
		v2.MousemodeTime = 1200;
		v2.KeyrepeatDelay = 300;
		ConfigSetV3 v3 = new ConfigSetV3(sampleKeys());
		v3.MousemodeTime = 1200;
		v3.KeyrepeatDelay = 300;
		ConfigSet[] sets = {v1, v2, v3};
		for (ConfigSet set : sets) {
			// Naming the file after the class gives each version its own file in the shared
			// temporary folder.
			File f = tmp.newFile(set.getClass().getSimpleName() + ".cfg");
			set.saveConfigTo(f);

			ConfigSet loaded = ConfigSet.loadConfigSet(f);
			assertSame(set.getClass(), loaded.getClass());
			// Upgrading carries over the chords and MousemodeTime. It leaves an empty mouse map
			// and a Mouseaccel of 128. For version 1, which the test sets no delay on, it gives a
			// KeyrepeatDelay of 50.
			ConfigSetV4 upgraded = new ConfigSetV4(loaded);
			assertSameChords(sampleKeys().getMappings(), upgraded.getConfigMap().getMappings());
			assertEquals(0, upgraded.getMouseMap().getMappings().size());
			assertEquals(1200, upgraded.MousemodeTime);
			assertEquals(128, upgraded.Mouseaccel);
			assertEquals(set == v1 ? 50 : 300, upgraded.KeyrepeatDelay);

			// the upgraded config saves as version 4 and reads back the same
			File f4 = tmp.newFile(set.getClass().getSimpleName() + "-4.cfg");
			upgraded.saveConfigTo(f4);
			ConfigSet again = ConfigSet.loadConfigSet(f4);
			assertSame(ConfigSetV4.class, again.getClass());
			assertSameChords(sampleKeys().getMappings(), again.getConfigMap().getMappings());
		}
	}

	@Test
	public void unknownVersionGivesEmptyConfig() throws Exception {
		File f = tmp.newFile("bad.cfg");
		// Version byte 9 matches no known format: loading gives an empty config instead of an
		// exception.
		Files.write(f.toPath(), new byte[] {9, 0, 0, 0});
		ConfigSet loaded = ConfigSet.loadConfigSet(f);
		assertEquals(0, loaded.getConfigMap().getMappings().size());
		assertEquals(0, new ConfigSetV4(loaded).getMouseMap().getMappings().size());
	}

	@Test
	public void defaultConfigResourceHoldsTheLabelledChords() throws Exception {
		File f = tmp.newFile("factory.cfg");
		// The resource is copied to a file because loadConfigSet reads from a File.
		InputStream in = ConfigSetTest.class.getResourceAsStream("/data/factory.cfg");
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();

		ConfigSet loaded = ConfigSet.loadConfigSet(f);
		assertSame(ConfigSetV4.class, loaded.getClass());
		KeyChordMapping map = loaded.getConfigMap();
		assertEquals(12, map.getRowCount());
		String text = "";
		for (Chord ch : map.getMappings()) {
			assertEquals(1, ch.getButtons().size());
			text += ch.getButtons().get(0) + "=" + ((KeyChord) ch).getKeysetText() + ";";
		}
		// The stored order runs through buttons 1, 5, 9, 13, then 2, 6, 10, 14, then 3, 7, 11, 15.
		assertEquals("1=a;5=b;9=c;13=d;2=e;6=f;10=g;14=h;3= ;7=<Delete>;11=<Backspace>;15=<Enter>;", text);
	}
}
