/*
 * Renders a ConfigPrinter page into an in-memory image the size of a default PageFormat. It checks
 * that only page 0 exists, and that black pixels appear in the chord area and in the lower-right
 * mouse area.
 */
package gui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

import configuration.ConfigSetV4;
import mapping.KeyChord;
import mapping.Keyset;
import mapping.MouseChord;

public class ConfigPrinterTest {

	@Test
	public void printsOnePageWithChordsSettingsAndMouseChords() throws Exception {
		ConfigSetV4 config = new ConfigSetV4();
		// Fifteen one-button chords on buttons 1 to 15, with keycodes 4 to 18 (a to o).
		for (int i = 1; i < 16; i++) {
			KeyChord ch = new KeyChord();
			ch.getButtons().add(i);
			ch.Keypairs.add(new Keyset((char) 0, (char) (3 + i)));
			config.getConfigMap().addChord(ch);
		}
		// A default MouseChord is a left click, here on button 1, so the mouse section has one row
		// to print.
		MouseChord mouse = new MouseChord();
		mouse.getButtons().add(1);
		config.getMouseMap().addChord(mouse);

		PageFormat pf = new PageFormat();
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		// The page is filled white first, so any exact black pixel found later was drawn by the
		// printer.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(Color.BLACK);
		ConfigPrinter printer = new ConfigPrinter(config);
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, pf, 0));
		// Every index past 0 should report NO_SUCH_PAGE; the test checks index 1.
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, pf, 1));

		// ink in the chord column and in the mouse section (lower right)
		assertTrue(hasInk(page, 54, 80, (int) pf.getWidth() / 3, 200));
		assertTrue(hasInk(page, (int) (pf.getWidth() * 2 / 3), (int) (pf.getHeight() / 2) + 20,
				(int) pf.getWidth() - 54, (int) (pf.getHeight() / 2) + 60));
	}

	/**
	 * Scans the half-open box from x0, y0 to x1, y1 and ignores alpha. It returns true at the
	 * first pure black pixel.
	 */
	static boolean hasInk(BufferedImage img, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
