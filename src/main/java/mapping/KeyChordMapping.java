package mapping;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import configuration.ConfigSetV4;

/**
 * The key chord map of a config file: one 4-byte entry per chord (chord word, modifier byte,
 * keycode byte), ended by an all-zero entry. A chord with other than one key is stored in the
 * string map: its entry holds modifier 0xFF and its index there.
 */
public class KeyChordMapping extends ChordMapping {

	/**
	 * The chords written to the string map, in order; refilled by every saveChordMapTo.
	 */
	public Vector<KeyChord> stringChords;

	public KeyChordMapping() {
		setMappings(new Vector<Chord>());
		stringChords = new Vector<KeyChord>();
	}

	/**
	 * Reads entries up to the all-zero one, each into a chord with one key.
	 * @return the number of chords read
	 */
	public int loadChordmapFrom(DataInput in) throws IOException {
		// Each entry is the chord word, low byte first, then the modifier byte and the keycode
		// byte.
		byte[] entry = new byte[4];
		int count = 0;
		while (true) {
			in.readFully(entry);
			// Little-endian word: bytes 0x50, 0x00 give 0x0050.
			int word = (entry[0] & 0xFF) + ((entry[1] & 0xFF) << 8);
			// Only a zero word with key 0/0 ends the map, so a chord stored with that exact entry
			// would end the read early.
			if (word == 0 && entry[2] == 0 && entry[3] == 0) {
				return count;
			}
			KeyChord ch = new KeyChord();
			ch.setButtons(chordButtons(word));
			// An entry marked 0xFF loads here as that raw pair; the string map is read separately.
			ch.Keypairs.add(new Keyset((char) entry[2], (char) entry[3]));
			getMappings().add(ch);
			count++;
		}
	}

	/**
	 * Writes one entry per chord and the all-zero end entry.
	 * @return the number of chords written
	 */
	public int saveChordMapTo(DataOutput out) throws IOException {
		// Cleared so the string-map indexes written below start at 0 and match this save only.
		stringChords.clear();
		Iterator<Chord> cit = getMappings().iterator();
		while (cit.hasNext()) {
			// Every mapping in this map must be a KeyChord, or the cast fails.
			KeyChord ch = (KeyChord) cit.next();
			int word = chordWord(ch);
			byte[] entry = new byte[4];
			entry[0] = (byte) word;
			entry[1] = (byte) (word >> 8);
			if (ch.Keypairs.size() == 1) {
				entry[2] = (byte) ch.Keypairs.get(0).getModifier();
				entry[3] = (byte) ch.Keypairs.get(0).getKeycode();
			} else {
				entry[2] = (byte) 0xFF;
				// The index is the chord's position in stringChords, cut to one byte. For example,
				// the first multi-key chord writes 0xFF, 0x00.
				entry[3] = (byte) stringChords.size();
				stringChords.add(ch);
			}
			out.write(entry);
		}
		out.write(new byte[4]);
		// The count includes chords whose keys went to the string map.
		return getMappings().size();
	}

	public int loadStringMapFrom(DataInput in) {
		return new ConfigSetV4().loadStringMap(in, this);
	}

	public int saveStringMapTo(DataOutput out) throws IOException {
		return new ConfigSetV4().saveStringMap(out, this);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 is the chord text, column 1 the key text; other columns come from ChordMapping.
		KeyChord ch = (KeyChord) getMappings().elementAt(rowIndex);
		if (columnIndex == 0) {
			return ch.getChordText();
		}
		if (columnIndex == 1) {
			return ch.getKeysetText();
		}
		return super.getValueAt(rowIndex, columnIndex);
	}
}
