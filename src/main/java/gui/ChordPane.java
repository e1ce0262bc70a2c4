/*
 * Edits the button set of one chord through toggle buttons: four thumb buttons in a top row and
 * twelve finger buttons in a grid, each finger button followed by a stacked column of colored side
 * labels. Two maps tie each toggle to its button number. A click toggles that number in the
 * chord's button vector, then drops any other selected number in the same finger row, so a row
 * holds at most one. updateChordButtons then redraws every toggle from the chord. The chord is
 * changed in place, so any holder of it sees edits at once.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

import mapping.Chord;

public class ChordPane extends JPanel implements ActionListener {

    private static final long serialVersionUID = -1481034147225512206L;

    /**
     * The chord's getButtons() vector is the only selection state; the toggles just mirror it.
     */
    private Chord ch;

    /**
     * Filled together in the constructor, so every toggle and its button number map to each other
     * in both directions.
     */
    HashMap<JToggleButton, Integer> buttonToNumber = new HashMap<JToggleButton, Integer>();
    HashMap<Integer, JToggleButton> numberToButton = new HashMap<Integer, JToggleButton>();

    /**
     * Finger button numbers in grid order, three per row, each row using 4k+1 to 4k+3 (row one is
     * 3, 2, 1); BUTTONSIDETEXT and the color rule index by position here, so reorder them
     * together.
     */
    private final static int[] BUTTONORDER = {3, 2, 1, 7, 6, 5, 11, 10, 9, 15, 14, 13};

    /**
     * Thumb numbers 0, 4, 8, 12; index 0 keeps Java's default 0, which buttonMap labels NUM.
     */
    private final static int[] THUMBORDER = new int[4];

    /**
     * Finger row 1 to 4 per button number; thumb numbers keep 0, which actionPerformed treats as
     * no row, so thumbs never clear each other.
     */
    private final static int[] BUTTONTOROW = new int[16];

    static {
        THUMBORDER[1] = 4;
        THUMBORDER[2] = 8;
        THUMBORDER[3] = 12;

        BUTTONTOROW[1] = 1;
        BUTTONTOROW[2] = 1;
        BUTTONTOROW[3] = 1;
        BUTTONTOROW[5] = 2;
        BUTTONTOROW[6] = 2;
        BUTTONTOROW[7] = 2;
        BUTTONTOROW[9] = 3;
        BUTTONTOROW[10] = 3;
        BUTTONTOROW[11] = 3;
        BUTTONTOROW[13] = 4;
        BUTTONTOROW[14] = 4;
        BUTTONTOROW[15] = 4;

    }

    static HashMap<Integer, String> buttonMap = new HashMap<Integer, String>();

    static {
        buttonMap.put(3, "SP");
        buttonMap.put(2, "E");
        buttonMap.put(1, "A");
        buttonMap.put(7, "DEL");
        buttonMap.put(6, "F");
        buttonMap.put(5, "B");
        buttonMap.put(11, "BS");
        buttonMap.put(10, "G");
        buttonMap.put(9, "C");
        buttonMap.put(15, "ENT");
        buttonMap.put(14, "H");
        buttonMap.put(13, "D");

        buttonMap.put(0, "NUM");
        buttonMap.put(4, "ALT");
        buttonMap.put(8, "CTRL");
        buttonMap.put(12, "SHIFT");
    }

    /**
     * One string per BUTTONORDER position; each character becomes its own label stacked beside
     * that button.
     */
    private final static String[] BUTTONSIDETEXT = new String[]{
        " \u25cf ", " \u25cf ", " \u25cf ", "OX?", "LU'", "IR.", "PY!", "MV\"", "JS,", "QZ-", "NW ", "KT;"
    };

    /**
     * The first three positions color all their characters with the color at that position; later
     * ones color character j with color j, so in "OX?" O is red, X blue and ? dark green.
     */
    private final static Color[] BUTTONSIDECOLOR = {
        Color.red, Color.blue, Color.green.darker()
    };

    public ChordPane(Chord chin) {
        super();
        ch = chin;

        BoxLayout obl = new BoxLayout(this, BoxLayout.PAGE_AXIS);
        setLayout(obl);

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Box centerPanel = Box.createVerticalBox();
        centerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Replaces the plain etched border from the line before with a titled etched border plus
        // inner padding.
        centerPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Chord"),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
        // Caps the size so BoxLayout does not stretch the panel; the glue added next absorbs extra
        // height.
        centerPanel.setMaximumSize(new Dimension(450, 750));
        add(centerPanel);
        add(Box.createVerticalGlue());

        JPanel fingerPanel = new JPanel();
        JPanel thumbPanel = new JPanel();

        //first, set up the top panel
        GridLayout gridlay = new GridLayout(1, 4);

        gridlay.setHgap(10);
        gridlay.setVgap(10);
        thumbPanel.setLayout(gridlay);
        thumbPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        for (int idx = 0; idx < THUMBORDER.length; idx++) {
            String str = buttonMap.get(THUMBORDER[idx]);
            JToggleButton tb = new JToggleButton(str, false);
            tb.setMinimumSize(new Dimension(60, 60));
            tb.addActionListener(this);
            buttonToNumber.put(tb, THUMBORDER[idx]);
            numberToButton.put(THUMBORDER[idx], tb);
            tb.setMargin(new Insets(5, 5, 5, 5));
            
            thumbPanel.add(tb);

        }

        centerPanel.add(thumbPanel);

        //next, set up the lower finger row panel
        gridlay = new GridLayout(4, 6);
        gridlay.setHgap(2);
        gridlay.setVgap(10);
        fingerPanel.setLayout(gridlay);
        fingerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

        for (int idx = 0; idx < BUTTONORDER.length; idx++) {
            String str = buttonMap.get(BUTTONORDER[idx]);
            JToggleButton b = new JToggleButton(str);
            b.setMaximumSize(new Dimension(40, 60));
            b.setPreferredSize(new Dimension(40, 60));
            b.setMinimumSize(new Dimension(40, 60));
            b.addActionListener(this);
            buttonToNumber.put(b, BUTTONORDER[idx]);
            numberToButton.put(BUTTONORDER[idx], b);
            b.setMargin(new Insets(5, 5, 5, 5));
            fingerPanel.add(b);

            JPanel stext = new JPanel();
            BoxLayout bl = new BoxLayout(stext, BoxLayout.Y_AXIS);
            stext.setLayout(bl);
            stext.setAlignmentX(0.5f);
            stext.setAlignmentY(0.5f);
            stext.add(Box.createVerticalGlue());
            for (int j = 0; j < BUTTONSIDETEXT[idx].length(); j++) {
                JLabel jt = new JLabel(Character.toString(BUTTONSIDETEXT[idx].charAt(j)));
                if (idx < 3) {
                    jt.setForeground(BUTTONSIDECOLOR[idx]);
                } else if (j < BUTTONSIDECOLOR.length) {
                    jt.setForeground(BUTTONSIDECOLOR[j]);
                }
                jt.setAlignmentX(0.25f);
                jt.setAlignmentY(0.5f);
                stext.add(jt);
            }
            stext.add(Box.createVerticalGlue());
            fingerPanel.add(stext);
        }
        centerPanel.add(fingerPanel);
        // Syncs the toggles with buttons the chord already has before first display.
        updateChordButtons();
    }

    public void actionPerformed(ActionEvent evt) {
        if (buttonToNumber.containsKey(evt.getSource())) {

            int buttonnum = buttonToNumber.get(evt.getSource());
            if (ch.getButtons().contains(buttonnum)) {
                // removeElement takes an Object, so the number is boxed and removed by value
                // rather than used as an index.
                ch.getButtons().removeElement(buttonnum);
            } else {
                ch.getButtons().addElement(buttonnum);
            }
            //turn off any other buttons in the same row
            Iterator<Integer> bit = ((Vector<Integer>) ch.getButtons().clone()).iterator();
            while (bit.hasNext()) {
                int othernum = bit.next();
                if ((othernum != buttonnum) && (BUTTONTOROW[othernum] != 0) && 
                                (BUTTONTOROW[othernum] == BUTTONTOROW[buttonnum])) {
                    ch.getButtons().removeElement(othernum);
                }
            }

            // Redraws all toggles, since buttons other than the clicked one may have just been
            // deselected.
            updateChordButtons();
        } else {
            return;
        }
    }

    /**
     * Selected toggles get a gray 5-pixel matte border and others an empty border of the same
     * width, so selection never shifts the layout.
     */
    public void updateChordButtons() {
        Iterator<Map.Entry<JToggleButton, Integer>> bIt = buttonToNumber.entrySet().iterator();
        while (bIt.hasNext()) {
            Map.Entry<JToggleButton, Integer> ent = bIt.next();
            if (ch.getButtons().contains(ent.getValue())) {
                ent.getKey().setSelected(true);
                ent.getKey().setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.gray));
            } else {
                ent.getKey().setSelected(false);
                ent.getKey().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            }
        }
    }

}
