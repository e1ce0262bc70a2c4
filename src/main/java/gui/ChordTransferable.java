/*
 * Carries an array of chords through Swing data transfer under one custom flavor. getTransferData
 * hands back this wrapper itself, so the receiver reads the stored array directly.
 */
package gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import mapping.Chord;

public class ChordTransferable implements Transferable {
	Chord[] keyChords;
	/**
	 * Every flavor check in the transfer code compares against this shared instance.
	 */
	public static DataFlavor myFlavor = new DataFlavor(
			ChordTransferable.class, "Twiddler KeyChord(s)");

	public ChordTransferable() {
		keyChords = new Chord[0];
	}

	public ChordTransferable(Chord c) {
		keyChords = new Chord[1];
		keyChords[0] = c;
	}

	public ChordTransferable(Chord[] chs) {
		// The array is kept, not copied, so changes to the caller's array show through.
		keyChords = chs;
	}

	public Chord[] getChords() {
		return keyChords;
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (flavor.equals(myFlavor))
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavs = new DataFlavor[1];
		flavs[0] = ChordTransferable.myFlavor;
		return flavs;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(ChordTransferable.myFlavor);
	}

	public void setChords(Chord[] chords) {
		keyChords = chords;
	}
}
