/*
 * Shows a config's chord mapping as a table on the left of a split pane, with an editor for the
 * selected chord on the right. The table uses the KeyChordMapping itself as its model. The New and
 * Delete buttons, cut and paste change that mapping directly and then move the selection. Each
 * settled selection change builds a fresh KeyChordEditPane. Cut and copy keep the chosen chords in
 * a field of this pane, which paste reads, so one copy can be pasted many times.
 */
package gui;

import configuration.ConfigSet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mapping.Chord;
import mapping.KeyChord;
import mapping.KeyChordMapping;

public class KeyChordPane extends JSplitPane implements ListSelectionListener, ActionListener {
	ConfigSet twidConfig;
	KeyChordMapping mapping;
	JTable table;
	private JButton newbutton,delbutton;
	private ChordTransferable storedTransferable;
	private JScrollPane scrollpane;
	private static final long serialVersionUID = 8915596871301272139L;
	
	public KeyChordPane(ConfigSet config) {
		setDividerLocation(0.5);
		this.twidConfig=config;
		this.mapping = twidConfig.getConfigMap();
		
		// The mapping is the table's model, and the code below treats row i as
		// getMappings().get(i).
		this.table = new JTable(mapping);
		this.table.setBackground(this.table.getBackground().brighter());
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
				
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false);
		KeyStroke kc = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
		KeyStroke kp = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false);		
		// These bindings fire only while the table has focus; they reach actionPerformed with the
		// table as source and these command strings.
		this.table.registerKeyboardAction(this,"Cut", ks, JComponent.WHEN_FOCUSED);
		this.table.registerKeyboardAction(this,"Copy", kc, JComponent.WHEN_FOCUSED);
		this.table.registerKeyboardAction(this,"Paste", kp, JComponent.WHEN_FOCUSED);
		
		Box leftBox = Box.createVerticalBox();
		this.setLeftComponent(leftBox);
		this.setRightComponent(new JPanel());
		
		Box buttonBox = Box.createHorizontalBox();

		// make the buttons that will handle the chords
		this.newbutton = new JButton("New Chord");	
		this.newbutton.addActionListener(this);
		this.newbutton.setAlignmentX(0.5f);
		buttonBox.add(this.newbutton);
		this.delbutton = new JButton("Delete Chord");	
		this.delbutton.addActionListener(this);
		this.delbutton.setAlignmentX(0.5f);
		buttonBox.add(this.delbutton);
		leftBox.add(buttonBox);
		
		//place the table in a panel
		JPanel scrollable = new JPanel();
		LayoutManager layout = new GridBagLayout();
		scrollable.setLayout(layout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		scrollable.add(this.table, gbc);
		gbc.weighty = 1.0;
		// Only the separator gets vertical weight, so spare height goes below the table and the
		// table stays at the top of the scroll view.
		scrollable.add(new JSeparator(), gbc);
		
		this.scrollpane = new JScrollPane(scrollable);
		this.scrollpane.setPreferredSize(new Dimension(300,800));
		this.scrollpane.setMinimumSize(new Dimension(150,200));
		leftBox.add(scrollpane);
		
		TransferHandler dndth = new ChordTransferHandler();
		this.table.getSelectionModel().addListSelectionListener(this);
		// Single-interval mode keeps getSelectedRows() one contiguous range, matching how paste
		// selects its inserted rows.
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.table.setDragEnabled(true);
		this.table.setTransferHandler(dndth);
		// Selecting the first row fires valueChanged, which opens the editor; with an empty
		// mapping the right side stays a blank panel.
		if(this.table.getRowCount() > 0) {
			this.table.setRowSelectionInterval(0,0);
		}
		
	}

	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == this.newbutton) {
			KeyChord ch = new KeyChord();
			// The new chord goes just below the selection, or at the end with none, and its row is
			// the one selected afterwards.
			int loc = this.table.getSelectedRow() >= 0 ? this.table.getSelectedRow()+1 : this.mapping.getMappings().size();
			// With row 2 selected the chord is inserted at index 3; with none selected in a
			// mapping of 5 chords it is appended and row 5 is selected.
			if(this.table.getSelectedRow() >= 0) {
				this.mapping.addChord(ch, loc);
			}
			else {
				this.mapping.addChord(ch);
			}
			// Selecting the new row fires valueChanged, which opens the editor on the blank chord.
			this.table.setRowSelectionInterval(loc,loc);	
		}
		else if(evt.getSource() == this.delbutton) {
			if(this.table.getSelectedRowCount() == 1 && this.table.getSelectedRow() >= 0 && this.table.getSelectedRow() < this.mapping.getMappings().size()) {
// only delete if we've selected a chord corresponding to a table row
//	don't delete if no table row selected or we've selected the empty row
				Chord ch = this.mapping.getMappings().get(this.table.getSelectedRow());
				this.mapping.removeChord(ch);
				this.setRightComponent(new JLabel("deleted"));
			}
			else if(this.table.getSelectedRowCount() > 1) {
// if multiple selected rows, delete chords for each row
				int rows[] = this.table.getSelectedRows();
				// Chords are gathered first and removed afterwards because removing by row would
				// shift the later rows before they are read.
				Vector<KeyChord> chordList = new Vector<KeyChord>();
				for(int i = 0; i < rows.length; i++) {
					KeyChord ch = (KeyChord) this.mapping.getMappings().get(rows[i]);
					chordList.add(ch);
				}
				Iterator<KeyChord> chordIt = chordList.iterator();
				while(chordIt.hasNext()) {
					this.mapping.removeChord(chordIt.next());
				}
			}
		}		
		else if(evt.getSource() == this.table) {
			if(evt.getActionCommand().compareTo("Copy")==0) {
				this.tableCopy();
			}
			else if(evt.getActionCommand().compareTo("Paste")==0) {
				this.tablePaste();
			}
			else if(evt.getActionCommand().compareTo("Cut")==0) {
				this.tableCut();
			}
		}
		else {
			System.out.println("unknown event:"+evt.getSource().getClass().toString());
		}
	}
	/**
	 * The chords are held in storedTransferable, not the system clipboard, and replace anything
	 * stored earlier.
	 */
	void tableCopy() {
		this.storedTransferable = (ChordTransferable) new ChordTransferHandler().createTransferable(this.table);
	}
	void tableCut() {
		// The rows are stored while still selected, then deleted as the Delete button does.
		this.storedTransferable = (ChordTransferable) new ChordTransferHandler().createTransferable(this.table);
		int selected = this.table.getSelectedRow();
		if(this.table.getSelectedRowCount() == 1 && this.table.getSelectedRow() >= 0 && this.table.getSelectedRow() < this.mapping.getMappings().size()) {
			// only delete if we've selected a chord corresponding to a table row
			//	don't delete if no table row selected or we've selected the empty row
							Chord ch = this.mapping.getMappings().get(this.table.getSelectedRow());
							this.mapping.removeChord(ch);
							this.setRightComponent(new JLabel("deleted"));
			}
			else if(this.table.getSelectedRowCount() > 1) {
				// if multiple selected rows, delete chords for each row
				int rows[] = this.table.getSelectedRows();
				Vector<KeyChord> chordList = new Vector<KeyChord>();
				for(int i = 0; i < rows.length; i++) {
					KeyChord ch = (KeyChord) this.mapping.getMappings().get(rows[i]);
					chordList.add(ch);
				}
				Iterator<KeyChord> chordIt = chordList.iterator();
				while(chordIt.hasNext()) {
					this.mapping.removeChord(chordIt.next());
				}
			}
		this.table.clearSelection();
		// When the last row was cut, the new last row is selected; with no rows left, none is.
		selected = Math.min(selected, this.table.getRowCount()-1);
		if(selected >= 0) {
			this.table.addRowSelectionInterval(selected, selected);
		}
	}
	/**
	 * Chords go in before the selected row, or at the top with none, in stored order: with row 2
	 * selected and three stored chords they land at 2, 3 and 4, and rows 2 to 4 become selected.
	 * Nothing happens before a first cut or copy.
	 */
	void tablePaste() {
		int idx = this.table.getSelectedRow();
		if(idx == -1) {
			idx=0;
		}
		if(this.storedTransferable != null) {
			Chord[] chords = this.storedTransferable.getChords();
			for(int i=0; i < chords.length;i++) {
				this.mapping.addChord(chords[i], idx+i);
			}
			if(chords.length > 0) {
				this.table.setRowSelectionInterval(idx, idx+chords.length-1);
			}
			System.out.println("paste ");
		}
	}
	public void valueChanged(ListSelectionEvent evt) {
		// Adjusting events are skipped so the editor is rebuilt once per settled selection, not on
		// each step of a drag.
		if(evt.getValueIsAdjusting()) {
			return;
		}
		
		if (this.table.getSelectedRow() >= 0) {
			// The row's chord is cast to KeyChord, so every selectable row must hold one.
			this.setRightComponent(new KeyChordEditPane(this.mapping, (KeyChord) this.mapping.getMappings().get(this.table.getSelectedRow()) ));
			Rectangle rect = this.table.getCellRect(this.table.getSelectedRow(),0,true);
			this.table.scrollRectToVisible(rect);
		}	
	}
}
