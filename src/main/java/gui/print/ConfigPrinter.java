/*
 * Lays out a ConfigSetV4 on one printed page and passes it to the Java print system. printConfig
 * makes this object the job's Printable, and print answers only page 0, narrows the page format
 * with checkMargins and calls render. render divides the imageable width into thirds. Chord
 * mappings fill the left two thirds in one or two columns, config details fill the top of the
 * right third, and mouse mappings fill its lower half. drawSeparators then marks the borders
 * between these sections.
 */
package gui.print;

import configuration.ConfigSetV4;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

import mapping.Chord;

public class ConfigPrinter
extends JPanel
implements Printable {
	
	  private static final long serialVersionUID = -4916581158529546379L;
	  private ConfigSetV4 config;
	  /**
	   * Drawn between the finger string and the action; drawChordEntry also measures it to size
	   * the finger slot, so changing it shifts every entry.
	   */
	  static String SEPARATOR = "  =  ";
	
	  public ConfigPrinter(ConfigSetV4 csin) {
	    config = csin;
	  }
	  /**
	   * Acts on the RepaintManager that Swing returns for c, so the setting reaches every
	   * component that manager serves; enableDoubleBuffering reverses it.
	   */
	  public static void disableDoubleBuffering(Component c) {
	    RepaintManager currentManager = RepaintManager.currentManager(c);
	    currentManager.setDoubleBufferingEnabled(false);
	  }
	  

	  public static void enableDoubleBuffering(Component c) {
	    RepaintManager currentManager = RepaintManager.currentManager(c);
	    currentManager.setDoubleBufferingEnabled(true);
	  }

	/**
	 * Draws one entry on baseline voffset around centerline. The thumb string is centered in a
	 * slot as wide as " NA", and the finger string plus SEPARATOR ends exactly at centerline. The
	 * quoted action starts at centerline. Both slot widths come from fixed sample strings, so
	 * entries line up whatever the chord.
	 */
	public void drawChordEntry(Graphics2D g, Chord ch, Font f, double centerline, double voffset, double maxwidth) {
		double maxFingerReprWidth = f.getStringBounds(new StringBuilder(" MMMM").append(SEPARATOR).toString(), g.getFontRenderContext()).getWidth();
		double maxThumbReprWidth = f.getStringBounds(" NA", g.getFontRenderContext()).getWidth();
		Rectangle2D sb = f.getStringBounds(ch.getThumbRepr(), g.getFontRenderContext());

		// Half the spare slot width is added to center the text, e.g. a slot 9 wide and text 5
		// wide gives an offset of 2.
		g.drawString(ch.getThumbRepr(), (float)(centerline - maxThumbReprWidth - maxFingerReprWidth 
				+ ((maxThumbReprWidth - sb.getWidth()) / 2.0d)), (float) voffset);
		//Center thumb repr, right justify the finger repr
		sb = f.getStringBounds(ch.getFingerRepr()+SEPARATOR, g.getFontRenderContext());
		g.drawString(ch.getFingerRepr() + SEPARATOR, (float)(centerline - sb.getWidth() ), (float) voffset );
		
		// KeyChord overrides toString to list its keysets, so for those chords this labels the
		// bound action rather than the buttons.
		String actionstring = (" \"" + ch.toString() + "\"");
		sb = f.getStringBounds(actionstring, g.getFontRenderContext());
		//Label the action, truncate until the string is less than half of the allowed space.
		if ( sb.getBounds2D().getWidth() > (maxwidth/2.0) ) { 
			actionstring = actionstring.concat("...");
			while ( sb.getBounds2D().getWidth() > (maxwidth/2.0)) { 
				sb = f.getStringBounds(actionstring, g.getFontRenderContext());
				
				if (actionstring.length() < 4) { break; }
				actionstring = actionstring.substring(0, actionstring.length()-4).concat("...");
			}
		}
		g.drawString(actionstring, (float)centerline, (float) voffset );
	}
	
	private void drawTextCentered(Graphics2D g, String str, float x, float y) {
		Rectangle2D sb = g.getFont().getStringBounds(str, g.getFontRenderContext());
		g.drawString(str, (float)(x - (sb.getWidth()/2.0)), y);
	}
	
	/**
	 * Draws a bold label at centerline, then the value right-aligned to the imageable right edge
	 * one line lower. It returns voffset advanced by two lines so render can chain calls, and it
	 * restores the caller's font.
	 */
	public double renderLine(Graphics2D g, 
			PageFormat pf, 
			double centerline, 
			double voffset, 
			String string1, 
			String string2) {
		 
		double lineheight = g.getFontMetrics(g.getFont()).getHeight();
		
		//Draw bolded label
		Font origf = g.getFont();
		g.setFont(origf.deriveFont(Font.BOLD));
		g.drawString(string1, (float)centerline, (float)voffset);
		voffset += lineheight;
		g.setFont(origf);
		
		//Draw value flush-right
		Rectangle2D bound = g.getFont().getStringBounds(string2, g.getFontRenderContext());
		g.drawString(string2, (float)(pf.getImageableX() + pf.getImageableWidth() - bound.getWidth()), (float)voffset);
		voffset += lineheight;
		
		return voffset;
	}

	public void render (Graphics2D g, PageFormat pf) {
		Font hf = new Font(g.getFont().getName(), Font.BOLD, 12);
		Font baseFont = new Font(g.getFont().getName(), Font.PLAIN, 7);
		Font f = baseFont;
		g.setFont(hf);
		double headerheight = g.getFontMetrics().getHeight();
		double lineheight = 0;
		
		//Draw the "chord mapping section" lefthand header.
		drawTextCentered(g, "Chord Mapping", 
				(float) (pf.getImageableX() + (pf.getImageableWidth() / 3.0d)), 
				(float) (pf.getImageableY() + headerheight));
		
		Iterator<Chord> cit = config.getConfigMap().getMappings().iterator();
		int mappingCount = config.getConfigMap().getMappings().size();
		// Rounding up keeps mappingCount/2 equal to the first column's row count, e.g. 13 mappings
		// count as 14, giving 7 rows.
		if ( mappingCount % 2 == 1) { mappingCount++; } //make sure this is even
		
		g.setFont(f);
		double centerline = (pf.getImageableWidth() / 6.0) + pf.getImageableX(); //x position of line if one column
		double maxwidth = pf.getImageableWidth() / 3.0;
		
		double availableHeight = pf.getImageableHeight() -  ((headerheight * 2) + g.getFontMetrics().getHeight()); //height available for all the mappings ( subtract header, two labels)
		// With no mappings the divisor is 0, the double division gives infinity and the font stays
		// at 7 pt.
		double availableLineHeight = availableHeight / (mappingCount / 2);                                        // available line height for each mapping in 1 column
		
		// Shrinks the entry font 1% per pass until its size fits the row budget, e.g. a 5.2 pt row
		// takes 30 passes, from 7 pt to about 5.18 pt.
		while (availableLineHeight < f.getSize2D()) { 
			f = f.deriveFont(f.getSize2D() * 0.99f); //TODO: smart way to handle font scale (round to even/odd?)
			g.setFont(f);
		}
		
		lineheight = f.getSize2D();
		//Start below the header and one line of text
		double voffset = pf.getImageableY() + (headerheight * 2) + g.getFontMetrics().getHeight();
		int currentCount = 0;
		
		//Use two columns if possible
	    while(cit.hasNext()) {
	    	drawChordEntry(g, cit.next(), f, (float) centerline, voffset, maxwidth);
	    	
	    	//Check if we need to move to the second column
	    	voffset += lineheight;
	    	// Above 10 mappings, after the last row of the first column the baseline returns to
	    	// the top and moves one third of the width right. For example, with 14 entries the
	    	// switch follows count 6, the 7th entry. At 10 or fewer, all entries stay in one
	    	// column.
	    	if ( currentCount == (mappingCount/2 - 1) && mappingCount > 10) { //More than 10 mappings are split over two columns
	    		voffset = pf.getImageableY() + (headerheight * 2) + g.getFontMetrics().getHeight();
	    		centerline += pf.getImageableWidth()/3;
	    	}
	    	currentCount++;
	    }
	    
	    // Details use the unscaled 7 pt font again, whatever size the mapping list shrank to.
	    f = baseFont;
	    lineheight = f.getSize2D();
	    g.setFont(hf);
	    drawTextCentered(g, "Config Details", 
				(float) (pf.getImageableX() + ((pf.getImageableWidth() * 5.0) / 6.0)), 
				(float) (pf.getImageableY() + headerheight));
	    

	    g.setFont(f);
	    voffset = pf.getImageableY() + (headerheight * 2.0) + g.getFontMetrics().getHeight();
	    centerline = pf.getImageableX() + (pf.getImageableWidth() * 4.0 / 6.0) + 20d;

		voffset = renderLine(g, pf, centerline, voffset, "Config Format Version", Integer.toString(config.ConfigFormatVersion));
		
	    voffset = renderLine(g, pf, centerline, voffset, "Mousemode Time", Integer.toString(config.MousemodeTime) + " ms");
	    voffset = renderLine(g, pf, centerline, voffset, "Mouse double-tap threshhold", Integer.toString(config.MousejumpTime) + " ms");
	    
	    voffset = renderLine(g, pf, centerline, voffset, "Starting mouse speed", Integer.toString(config.MousespeedStart));
	    voffset = renderLine(g, pf, centerline, voffset, "Fast mouse speed", Integer.toString(config.MousespeedJump));
	    voffset = renderLine(g, pf, centerline, voffset, "Mouse acceleration", Integer.toString(config.Mouseaccel));
	    
	    voffset = renderLine(g, pf, centerline, voffset, "Key Repeat Delay ", Integer.toString(config.KeyrepeatDelay) + "ms");
	    voffset = renderLine(g, pf, centerline, voffset, "Key repeat", (config.KeyrepeatEnable ? "Enabled" : "Disabled"));
	    
	    voffset = renderLine(g, pf, centerline, voffset, "Mass storage on startup", (config.MassStorageEnable ? "Enabled" : "Disabled"));
	    
	    //Draw the righthand-side mouse mapping details
	    double mouseMapVoff = pf.getImageableHeight()/2;
	    g.setFont(hf);
	    drawTextCentered(g, "Mouse Mapping", 
				(float) (pf.getImageableX() + ((pf.getImageableWidth() * 5.0) / 6.0)), 
				(float) (pf.getImageableY() + headerheight + mouseMapVoff));
		
	    g.setFont(f);
	    centerline = (pf.getImageableWidth() * 5/6) + pf.getImageableX();
	    
	    voffset = pf.getImageableY() + (headerheight * 2) + mouseMapVoff + g.getFontMetrics().getHeight();
	   
		cit = config.getMouseMap().getMappings().iterator();
	    while(cit.hasNext()) {
	    	drawChordEntry(g, cit.next(), f, (float) centerline, voffset, maxwidth);
	    	
	    	// The advance happens inside the test, and drawing stops once the next baseline passes
	    	// the bottom of the imageable area.
	    	if ((voffset += lineheight) > pf.getImageableHeight() + pf.getImageableY()) { break; }
	    }
	    
	    drawSeparators(g, pf);
	}
	
	/**
	 * Outlines 0.8-point light gray bars. One is horizontal, across the right third at half height
	 * and inset 5 points at each end. Two are vertical, on the two-thirds line above and below
	 * half height, each inset 5 points at both ends.
	 */
	private void drawSeparators(Graphics2D g, PageFormat pf) {
		//Draw separators between sections
		g.setColor(Color.LIGHT_GRAY);
		g.setBackground(Color.LIGHT_GRAY);
		double SEPARATOR_WIDTH = 0.8;
		double widthdiff = 10.0d;
		double heightdiff = 10.0d;

		//separator for mouse config
		g.draw(new Rectangle2D.Double(pf.getImageableX()+(2d*pf.getImageableWidth()/3d)+(widthdiff/2d), pf.getImageableY()+(pf.getImageableHeight()/2d), (pf.getImageableWidth()/3d) - widthdiff, SEPARATOR_WIDTH));
		
		//separator for detail section
		g.draw(new Rectangle2D.Double(pf.getImageableX()+(2d*pf.getImageableWidth()/3d), pf.getImageableY()+(heightdiff/2d), SEPARATOR_WIDTH, pf.getImageableHeight()/2 - heightdiff));
		g.draw(new Rectangle2D.Double(pf.getImageableX()+(2d*pf.getImageableWidth()/3d), pf.getImageableY()+(pf.getImageableHeight()/2d)+(heightdiff/2d), SEPARATOR_WIDTH, pf.getImageableHeight()/2 - heightdiff));
	}

/**
 * Returns a copy of pf with at least 54 points on every side, leaving pf unchanged. E.g. on paper
 * 612 wide with imageable x 18 and width 576, x becomes 54 and width min(576, 612-54-54) = 504.
 */
public PageFormat checkMargins(PageFormat pf) { //Enforce a minimum margin on every side
	PageFormat ret = (PageFormat)pf.clone();
	Paper pa = ret.getPaper();
	double margin = 54.0; 
	
	double px = Math.max(pa.getImageableX(), margin);
	double py = Math.max(pa.getImageableY(), margin);
	
	double pw = Math.min(pa.getImageableWidth(), pa.getWidth() - px - margin);
	double ph = Math.min(pa.getImageableHeight(), pa.getHeight() - py - margin);
	
	pa.setImageableArea(px, py, pw, ph);
	// getPaper hands back a copy, so the new area applies only once set back.
	ret.setPaper(pa);
	
	return ret;
}

	  public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
	    if (page > 0) {
	      return NO_SUCH_PAGE;
	    }

	    Graphics2D g2d = (Graphics2D) g;
	    
	    render(g2d, checkMargins(pf));
	    
	    return PAGE_EXISTS;
	  }
	  
	  /**
	   * A cancelled dialog prints nothing, and a failing job returns without telling the caller.
	   */
	  public void printConfig() {
		  PrinterJob job = PrinterJob.getPrinterJob();
		  job.setPrintable(this);
		  boolean ok = job.printDialog();
		  if (ok) {
		    try {
		       job.print();
		    } catch (PrinterException ex) {
		      /* The job did not successfully complete */
		    }
		  }
	  }
}
