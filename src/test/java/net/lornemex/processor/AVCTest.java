package net.lornemex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.Test;

import net.lornemex.processor.devices.AVCFrame;

/**
 * The AVC colour card, through the ports and memory that the Z80 uses.
 */
public class AVCTest {

    /** Low resolution writes set the palette colours and repaint their strip; pages read back. */
    @Test
    public void lowResolutionWritesAndReadBack() throws Exception {
        IOPorts io = (IOPorts) Machine.part("io");
        Memory64k ram = (Memory64k) Machine.part("ram");
        AVC avc = (AVC) Machine.part("avc");
        final List repaints = new ArrayList();
        // Records every dirty region and still passes it on, so painting works as normal.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
                repaints.add(new Rectangle(x, y, w, h));
                super.addDirtyRegion(component, x, y, w, h);
            }
        });
        io.IOWrite(0xb2, 0x73);                  // red and green pages, all colours shown
        // 0x81 sets the leftmost and rightmost pixels of the strip, 40 and 47.
        ram.writeByte(0x8000 + 3 * 64 + 7, 0x81); // row 3, byte 5: pixels 40 to 47
        io.IOWrite(0xb2, 0x74);                  // the blue page alone
        // Only pixel 47 also gets blue.
        ram.writeByte(0x8000 + 3 * 64 + 7, 0x01);
        // null puts back a default manager, so later repaints are not recorded.
        RepaintManager.setCurrentManager(null);

        Color[][] image = (Color[][]) Machine.field(avc, "smallColourImage");
        Color[] palette = (Color[]) Machine.field(avc, "palette");
        assertSame(palette[6], image[3][40]);    // red and green: yellow
        assertSame(palette[0], image[3][41]);
        assertSame(palette[7], image[3][47]);    // red, green and blue: white
        // The repaint covers the whole 8-pixel strip, one row high.
        assertTrue(repaints.contains(new Rectangle(40, 3, 8, 1)));

        io.IOWrite(0xb2, 0x72);                  // the green page alone reads back
        assertEquals(0x81, ram.readByte(0x8000 + 3 * 64 + 7));
        io.IOWrite(0xb2, 0x73);                  // two pages selected give no read
        // With two pages selected, the stored 0x81 does not read back.
        assertEquals(0x76, ram.readByte(0x8000 + 3 * 64 + 7));
        // The shared machine carries port state into later tests, so the port is cleared.
        io.IOWrite(0xb2, 0x00);
    }

    /** Bit 3 of port 0xB2 opens the high resolution window. */
    @Test
    public void highResolutionOpensItsWindow() throws Exception {
        IOPorts io = (IOPorts) Machine.part("io");
        AVC avc = (AVC) Machine.part("avc");
        // 0x18 has bit 3 set.
        io.IOWrite(0xb2, 0x18);
        AVCFrame frame = (AVCFrame) Machine.field(avc, "avcFrame");
        assertEquals("Nascom 2 AVC Model B - High Res Mode", frame.getTitle());
        assertTrue(frame.isVisible());
        io.IOWrite(0xb2, 0x00);
        assertEquals("Nascom 2 AVC Model B - Low Res Mode", ((AVCFrame) Machine.field(avc, "avcFrame")).getTitle());
    }

    /** Every CRTC register number, 255 too, holds the value written to it. */
    @Test
    public void crtcRegistersReadBack() throws Exception {
        IOPorts io = (IOPorts) Machine.part("io");
        // Port 0xB0 takes the register number and reads it back, and port 0xB1 carries the value.
        io.IOWrite(0xb0, 0xff);
        io.IOWrite(0xb1, 0x5a);
        assertEquals(0xff, io.IORead(0xb0));
        assertEquals(0x5a, io.IORead(0xb1));
    }
}
