/*
 * Checks the Nascom screen and keyboard through the Computer that Machine shares between tests.
 * cell paints one ScreenComponent into an 8 by 16 image and packs its lit pixels into one int per
 * row, the same form in which glyph reads a character's 16 bytes from the video ROM, so the two
 * compare directly.
 */
package net.lornemex.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.Test;

import net.lornemex.processor.devices.ScreenComponent;

/**
 * The Nascom screen and its keyboard, through Computer.
 */
public class DisplayTest {

    /** The pixels a cell shows, one int a row, bit 7 leftmost. */
    private int[] cell(int row, int column) throws Exception {
        ScreenComponent[][] cells = (ScreenComponent[][]) Machine.field(Machine.part("display"), "cells");
        BufferedImage image = new BufferedImage(8, 16, BufferedImage.TYPE_INT_RGB);
        cells[row][column].paint(image.getGraphics());
        int[] rows = new int[16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                // The mask drops the alpha byte that getRGB returns, so any non-black pixel counts
                // as lit.
                if ((image.getRGB(x, y) & 0xffffff) != 0) {
                    rows[y] |= 0x80 >> x;
                }
            }
        }
        return rows;
    }

    private int[] glyph(int character) throws Exception {
        VideoROM rom = (VideoROM) Machine.part("videoROM");
        int[] rows = new int[16];
        for (int y = 0; y < 16; y++) {
            rows[y] = rom.readByte(character * 16 + y);
        }
        return rows;
    }

    /** Video memory writes show their glyphs in the right cells; hidden bytes show nothing. */
    @Test
    public void writesShowInTheirCells() throws Exception {
        Memory64k ram = (Memory64k) Machine.part("ram");
        // 0x0bca & 0x3f is 10, and minus firstColumn that gives column 0; (0x3ca >> 6) + 1 is 16,
        // and 16 % 16 gives row 0.
        ram.writeByte(0x0bca, 'A');             // memory line 15: the top row
        ram.writeByte(0x080a + 64 * 2 + 5, 'x'); // memory line 2: row 4 (index 3)
        // 0x0bf9 & 0x3f is 57, and minus 10 that gives column 47, the last of 48.
        ram.writeByte(0x0bf9, '7');             // the last visible byte of line 15
        assertArrayEquals(glyph('A'), cell(0, 0));
        assertArrayEquals(glyph('x'), cell(3, 5));
        assertArrayEquals(glyph('7'), cell(0, 47));

        int[][] before = new int[16 * 48][];
        for (int i = 0; i < before.length; i++) {
            before[i] = cell(i / 48, i % 48);
        }
        ram.writeByte(0x0800, 'W');
        ram.writeByte(0x0809, 'W');
        ram.writeByte(0x083a, 'W');
        for (int i = 0; i < before.length; i++) {
            assertArrayEquals(before[i], cell(i / 48, i % 48));
        }
    }

    /** A key pressed on the window reaches port 0 as Keyboard encodes it. */
    @Test
    public void keyPressReachesPortZero() throws Exception {
        IOPorts io = (IOPorts) Machine.part("io");
        JFrame frame = ((Display) Machine.part("display")).getScreenFrame();
        KeyEvent press = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_B, 'B');
        // The listeners are called directly, so the test does not depend on the window having the
        // key focus.
        for (KeyListener listener : frame.getKeyListeners()) {
            listener.keyPressed(press);
        }
        io.IOWrite(0, 0x02);
        int[] rows = new int[9];
        // Each read is followed by a write of 0x01; the expected array shows B as bit 1 cleared in
        // the second of the nine reads.
        for (int row = 0; row < 9; row++) {
            rows[row] = io.IORead(0);
            io.IOWrite(0, 0x01);
        }
        assertArrayEquals(new int[] {0xff, 0xfd, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff}, rows);
        for (KeyListener listener : frame.getKeyListeners()) {
            listener.keyReleased(press);
        }
        io.IOWrite(0, 0x02);
        assertEquals(0xff, io.IORead(0));
    }
}
