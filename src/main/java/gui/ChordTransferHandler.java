/*
 * Moves and copies chords between JTable views whose models are ChordMapping, carrying them in a
 * ChordTransferable. createTransferable gathers the chords of the selected rows, and importData
 * inserts them into the target table's model. After a move, exportDone deletes the same chords
 * from the source model. Imports are accepted only when the ChordTransferable flavor is offered.
 */
package gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import mapping.Chord;
import mapping.ChordMapping;

public class ChordTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 8658128969205230088L;

	@Override
	public boolean canImport(TransferSupport tsup) {
		return tsup.isDataFlavorSupported(ChordTransferable.myFlavor);
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The test is exact class equality, so a JTable subclass takes the else branch and exports
		// a plain string, which canImport here refuses.
		if (c.getClass() == JTable.class) {
			JTable tab = (JTable) c;
			ChordMapping cmap = (ChordMapping) tab.getModel();
			int[] tabSelection = tab.getSelectedRows();
			Chord[] selected = new Chord[tabSelection.length];
			// Chords are collected in selection order: selected rows 2 and 5 give [chord at 2,
			// chord at 5].
			for (int i = 0; i < selected.length; i++) {
				selected[i] = cmap.getChordAt(tabSelection[i]);
			}
			return new ChordTransferable(selected);
		} else {
			System.out.println("can't make transferrable, got: "
					+ c.toString());
			return (new StringSelection("test"));
		}
	}

	@Override
	protected void exportDone(JComponent c, Transferable t, int action) {
		if (action == DnDConstants.ACTION_NONE) {
			System.out
					.println("Why is the TransferHandler's exportDone method getting called with no action?");
		}
		// After a move, every exported chord is removed from the source table's model. A drag that
		// was cancelled or refused ends with NONE and keeps them.
		if (action == DnDConstants.ACTION_MOVE) {
			// remove the dragged chords from their old location

			System.out.println("move");
			if (c.getClass() == JTable.class) {
				JTable tab = (JTable) c;
				ChordMapping cmap = (ChordMapping) tab.getModel();
				// The cast relies on t having come from createTransferable for this JTable source.
				ChordTransferable ct = (ChordTransferable) t;

				// Removal passes each chord itself, not its former row number, which an import
				// into the same table may already have shifted.
				for (int i = 0; i < ct.keyChords.length; i++) {
					System.out.println("removing chord " + ct.keyChords[i]
							+ " from old location");
					cmap.removeChord(ct.keyChords[i]);
				}
			} else {
				System.out.println("can't make transferrable, got: "
						+ c.toString());
			}
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Both actions are offered; only a finished move leads to removal in exportDone.
		return TransferHandler.COPY_OR_MOVE;
	}

	@Override
	public boolean importData(TransferSupport tsup) {
		DataFlavor[] dfs = tsup.getDataFlavors();
		for (int i = 0; i < dfs.length; i++) {
			System.out
					.println("type " + dfs[i].getHumanPresentableName());
			// The first offered flavor equal to the chord flavor is used; a read failure is
			// printed and the scan continues, ending with false if nothing was inserted.
			if (dfs[i].equals(ChordTransferable.myFlavor)) {
				JTable mytab = (JTable) tsup.getComponent();
				ChordMapping myMap = (ChordMapping) mytab.getModel();
				try {
					ChordTransferable ct = (ChordTransferable) tsup
							.getTransferable().getTransferData(
									ChordTransferable.myFlavor);
					// A paste from the clipboard is no drop; it inserts at the selected row, or at
					// the top with none.
					int row = tsup.isDrop() ? ((JTable.DropLocation) tsup
							.getDropLocation()).getRow() : Math.max(mytab.getSelectedRow(), 0);
					for (int j = 0; j < ct.keyChords.length; j++) {
						// Chords keep their order in consecutive rows: three chords dropped on row
						// 4 go to rows 4, 5 and 6.
						int dest = j + row;
						myMap.addChord(ct.getChords()[j], dest);
					}
					return true;
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		System.out.println("notransfertime");
		return false;
	}

}
