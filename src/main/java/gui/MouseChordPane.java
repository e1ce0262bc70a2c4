package gui;

import configuration.ConfigSet;
import configuration.ConfigSetV4;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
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
import mapping.MouseChord;
import mapping.MouseChordMapping;

/**
 * Left side holds the table of mouse chords with New and Delete buttons. Right side holds the
 * editor for the selected row.
 */
public class MouseChordPane extends JSplitPane implements ListSelectionListener, ActionListener
{
	ConfigSet twidConfig;
	MouseChordMapping mapping;
	JTable table;
	private JButton newbutton;
	private JButton delbutton;
	private ChordTransferable storedTransferable;

	private static final long serialVersionUID = 8915596871301272139L;

	public MouseChordPane(ConfigSet set)
	{
		super();
		this.setDividerLocation(0.5);
		
		twidConfig = set;
		
		// this version of the config format doesn't support mouse mapping
		if(set.getClass() != ConfigSetV4.class)
		{
			System.out.println("this version of the config format doesn't support mouse mapping");
			return;
		}
		
		mapping = ((ConfigSetV4) twidConfig).getMouseMap();
		if(mapping==null)
			System.out.println("mapping was null!");
		// The mapping serves as the table model, so rows are the mapping's chords in order.
		table = new JTable(mapping);
		table.setBackground(table.getBackground().brighter());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		// Shortcuts are bound only while the table has focus. actionPerformed tells them apart by
		// the command names given here.
		KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false);
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		table.registerKeyboardAction(this, "Cut", cut,
				JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Copy", copy,
				JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Paste", paste,
				JComponent.WHEN_FOCUSED);
	
		table.setMaximumSize(new Dimension(100, 100));
		//box for whole left side
		Box leftBox = Box.createVerticalBox();
		
		//replace the (empty) constructor-provided left component 
		setLeftComponent(leftBox);
		setRightComponent(new JPanel());
		
		// the two buttons at the top
		Box buttonBox = Box.createHorizontalBox();
		newbutton = new JButton("New Mouse Chord");
		newbutton.addActionListener(this);
		newbutton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		buttonBox.add(newbutton);
		
		delbutton = new JButton("Delete Chord");
		delbutton.addActionListener(this);
		delbutton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		buttonBox.add(delbutton);
		
		leftBox.add(buttonBox);
		
		
		// panel for holding the table and the glue.  used to force the table to the top
		JPanel scrollable = new JPanel();
		
		LayoutManager gridLayout  = new GridBagLayout();
		scrollable.setLayout(gridLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.weightx=1;
		gbc.anchor=GridBagConstraints.NORTH;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		scrollable.add(table, gbc);
		// Only the separator gets vertical weight, so it soaks up spare height and keeps the table
		// pinned to the top.
		gbc.weighty=1;
		scrollable.add(new JSeparator(), gbc);
		
		// finally, add the whole table to the scroll pane
		JScrollPane scrollpane = new JScrollPane(scrollable);
		scrollpane.setPreferredSize(new Dimension(300,800));
		scrollpane.setMinimumSize(new Dimension(150,200));
		leftBox.add(scrollpane);
		
		TransferHandler dndHandler = new ChordTransferHandler();
		
		table.getSelectionModel().addListSelectionListener(this);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		table.setDragEnabled(true);

		table.setTransferHandler(dndHandler);

	}

	public void actionPerformed(ActionEvent evt)
	{
		//new chord
		if(evt.getSource()==newbutton)
		{
			MouseChord ch = new MouseChord();
			// The new chord goes just below the selected row, or at the end with no selection, and
			// its row is the one selected afterwards.
			int loc = table.getSelectedRow()>=0 ? table.getSelectedRow()+1 : mapping.getMappings().size();
			if(table.getSelectedRow()>=0)
				mapping.addChord(ch,loc);
			else
				mapping.addChord(ch);

			table.setRowSelectionInterval(loc, loc);
		}

		//delete chord
		else if(evt.getSource()==delbutton)
		{
			if( table.getSelectedRowCount()==1 && 
					table.getSelectedRow()>=0 && 
					table.getSelectedRow()<mapping.getMappings().size())
			{
				Chord ch = mapping.getMappings().get(table.getSelectedRow());
				mapping.removeChord(ch);
				this.setRightComponent(new JLabel("deleted"));
			}
			else if(table.getSelectedRowCount()>1)
			{
				int[] rows=table.getSelectedRows();
				// Chords are collected before any removal, then removed by reference, because
				// removing by index would shift the later rows.
				Vector<MouseChord> toRemove = new Vector<MouseChord>();
				for(int i=0;i<rows.length;i++)
				{
					MouseChord ch = (MouseChord) mapping.getMappings().get(rows[i]);
					toRemove.add(ch);
				}
				Iterator<MouseChord> it = toRemove.iterator();
				while(it.hasNext())
				{
					mapping.removeChord(it.next());
				}
			}
		}
		else if(evt.getSource()==table)
		{
			// These strings must match the command names registered in the constructor.
			if(evt.getActionCommand().compareTo("Copy")==0)
				tableCopy();
			else if(evt.getActionCommand().compareTo("Paste")==0)
				tablePaste();
			else if(evt.getActionCommand().compareTo("Cut")==0)
				tableCut();
		}
	}

	void tableCopy()
	{
		// The copy is kept only in this pane, not on the system clipboard.
		storedTransferable = (ChordTransferable) new ChordTransferHandler().createTransferable(table);
	}

	void tableCut()
	{
        storedTransferable = (ChordTransferable) new ChordTransferHandler().createTransferable(table);
        int selected = table.getSelectedRow();
        
        // delete the chords that have been cut
        
        if( table.getSelectedRowCount()==1 && 
                table.getSelectedRow()>=0 && 
                table.getSelectedRow()<mapping.getMappings().size())
        {
            Chord ch = mapping.getMappings().get(table.getSelectedRow());
            mapping.removeChord(ch);
            this.setRightComponent(new JLabel("deleted"));
        }
        else if(table.getSelectedRowCount()>1)
        {
            int[] rows=table.getSelectedRows();
            Vector<MouseChord> toRemove = new Vector<MouseChord>();
            for(int i=0;i<rows.length;i++)
            {
                MouseChord ch = (MouseChord) mapping.getMappings().get(rows[i]);
                toRemove.add(ch);
            }
            Iterator<MouseChord> it = toRemove.iterator();
            while(it.hasNext())
            {
                mapping.removeChord(it.next());
            }
        }
        
        // update the selection in two steps: clear it, then select the same row again
        table.clearSelection();
        // selected is the row index from before removal, so the same index now picks the row that
        // followed the cut one, or the new last row when the last row was cut.
        selected = Math.min(selected, table.getRowCount()-1);
        if(selected >= 0)
            table.addRowSelectionInterval(selected, selected);
	}

	void tablePaste()
	{
		int idx = table.getSelectedRow();
		// With no selection, paste inserts at the top.
		if(idx == -1)
			idx = 0;
		
		// Before any copy or cut in this pane there is nothing to paste.
		if(storedTransferable == null)
			return;
		Chord [] chords = storedTransferable.getChords();
		
		for( int i = 0; i < chords.length; i++ )
		{
			// Chords are inserted at the selected row, pushing it down. With idx 2 and three
			// chords they land at rows 2, 3 and 4, and that range is selected.
			mapping.addChord( chords[i], idx + i );
		}
		
		if(chords.length > 0)
			table.setRowSelectionInterval(idx, idx+chords.length-1);
		
		System.out.println("paste ");
	}

	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		// Skips intermediate events while a selection is being dragged, so an editor is built only
		// once it settles.
		if(evt.getValueIsAdjusting())
		{
		    return;
		}

		if (table.getSelectedRow() >= 0)
		{
			// A fresh editor per selection change, so unsaved edits in the previous editor are
			// dropped.
			this.setRightComponent(new MouseChordEditPane(mapping, mapping.getMappings().get(table.getSelectedRow())));
		}
	}
}
