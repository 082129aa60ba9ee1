package net.lornemex.processor;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * Load Disk, Save Disk and the FDC ports, as a Z80 program uses them.
 */
public class FDCTest {

    private IOPorts io() throws Exception {
        return (IOPorts) Machine.part("io");
    }

    /** Selects a drive (none for 0) and reads track 5, sector 3 through the ports. */
    private int[] readSector(IOPorts io, int drive) throws Exception {
        // Drive 0 writes no select and keeps the FDC's current selection.
        if (drive != 0) {
            io.IOWrite(0xe4, drive);
        }
        io.IOWrite(0xe0, 0x00);                 // restore
        io.IOWrite(0xe3, 5);
        io.IOWrite(0xe0, 0x10);                 // seek to the track in the data register
        io.IOWrite(0xe2, 3);
        io.IOWrite(0xe0, 0x80);                 // read sector
        // Bit 0 of the status reads 1 after the read command and 0 once all 256 bytes are taken.
        assertEquals(0x01, io.IORead(0xe0) & 0x01);
        int[] data = new int[256];
        for (int i = 0; i < 256; i++) {
            data[i] = io.IORead(0xe3);
        }
        assertEquals(0x00, io.IORead(0xe0) & 0x01);
        return data;
    }

    private final byte[] bytes = new byte[2 * 80 * 16 * 256];

    /** Writes a disk file with a byte pattern. */
    private File disk() throws Exception {
        File disk = File.createTempFile("disk", ".dsk");
        disk.deleteOnExit();
        for (int i = 0; i < bytes.length; i++) {
            // i / 256 adds the sector index, so the sectors differ. With i * 7 alone every sector
            // would hold the same 256 bytes, and a wrong sector would still pass.
            bytes[i] = (byte) (i * 7 + i / 256);
        }
        FileOutputStream sink = new FileOutputStream(disk);
        sink.write(bytes);
        sink.close();
        return disk;
    }

    /** A loaded disk gives its sectors, and a written sector is in the saved file. */
    @Test
    public void loadReadWriteAndSave() throws Exception {
        FDC fdc = (FDC) Machine.part("fdc");
        // Drive 0 of loadDisk and saveDisk is the drive that select value 0x01 picks, and drive 1
        // is the one 0x02 picks.
        fdc.loadDisk(0, disk());

        // Sectors count from 1, so sector 3 is index 2: (5 × 16 + 2) × 256 = 20992.
        int offset = (5 * 16 + 2) * 256;        // track 5, sector 3 of image 0
        int[] data = readSector(io(), 0x01);
        for (int i = 0; i < 256; i++) {
            assertEquals(bytes[offset + i] & 0xff, data[i]);
        }
        // The head is still on track 5, sector 3. The force interrupt at byte 128 must not cut off
        // the remaining bytes.
        io().IOWrite(0xe0, 0x80);               // read it again, with a force interrupt halfway
        for (int i = 0; i < 256; i++) {
            if (i == 128) {
                io().IOWrite(0xe0, 0xd0);
            }
            assertEquals(bytes[offset + i] & 0xff, io().IORead(0xe3));
        }

        io().IOWrite(0xe4, 0x11);               // side 1
        io().IOWrite(0xe0, 0xa0);               // write sector
        for (int i = 0; i < 256; i++) {
            io().IOWrite(0xe3, 255 - i);
        }
        File saved = File.createTempFile("saved", ".dsk");
        saved.deleteOnExit();
        fdc.saveDisk(0, saved.getPath());
        RandomAccessFile file = new RandomAccessFile(saved, "r");
        // Both full images are saved: 655360 bytes.
        assertEquals(bytes.length, file.length());
        byte[] written = new byte[256];
        // Image 1 follows all 327680 bytes of image 0 in the file.
        file.seek(80 * 16 * 256 + offset);
        file.readFully(written);
        file.close();
        for (int i = 0; i < 256; i++) {
            assertEquals(255 - i, written[i] & 0xff);
        }
    }

    /** A missing disk file shows an error and leaves the drive blank. */
    @Test
    public void missingFileLeavesTheDriveBlank() throws Exception {
        final FDC fdc = (FDC) Machine.part("fdc");
        // A good disk goes in first, so reading 0xff later shows the failed load left the drive
        // blank rather than holding the old disk.
        fdc.loadDisk(1, disk());
        // loadDisk runs on a thread of its own because the error dialog blocks it until closed.
        // The loop closes any dialog it finds, for up to 100 × 50 ms.
        Thread load = new Thread() {
            public void run() {
                fdc.loadDisk(1, new File("no such disk.dsk"));
            }
        };
        load.start();
        for (int wait = 0; load.isAlive() && wait < 100; wait++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                    windows[i].dispose();
                }
            }
        }
        load.join(1000);
        // The thread has ended, so the dialog was shown and closed.
        assertEquals(false, load.isAlive());
        int[] data = readSector(io(), 0x02);
        for (int i = 0; i < 256; i++) {
            assertEquals(0xff, data[i]);
        }
    }

    /** Before any drive select, drive 0 side 0 is read, also after Load Disk. */
    @Test
    public void drive0WithoutSelect() throws Exception {
        // A machine of its own, so no select left by earlier tests is in effect.
        IOPorts io = new IOPorts();
        FDC fdc = new FDC(io);
        io.addDevice(fdc);
        fdc.loadDisk(0, disk());
        int[] data = readSector(io, 0);
        int offset = (5 * 16 + 2) * 256;
        for (int i = 0; i < 256; i++) {
            assertEquals(bytes[offset + i] & 0xff, data[i]);
        }
    }

    /** Restore, seek and the three step commands move the head and set the track and status. */
    @Test
    public void headPositioning() throws Exception {
        IOPorts io = io();
        io.IOWrite(0xe4, 0x01);
        io.IOWrite(0xe3, 5);
        io.IOWrite(0xe0, 0x10);                 // seek to track 5
        // Bit 2 of the status is 0 away from track 0, and 1 after the restore below.
        assertEquals(0x00, io.IORead(0xe0) & 0x04);
        io.IOWrite(0xe0, 0x60);                 // step out
        // Two steps out from track 5 leave the track register at 3, and step in followed by step
        // goes back to 5.
        io.IOWrite(0xe0, 0x20);                 // step repeats it
        assertEquals(3, io.IORead(0xe1));
        io.IOWrite(0xe0, 0x40);                 // step in
        io.IOWrite(0xe0, 0x20);
        assertEquals(5, io.IORead(0xe1));
        io.IOWrite(0xe0, 0x00);                 // restore
        assertEquals(0, io.IORead(0xe1));
        assertEquals(0x04, io.IORead(0xe0) & 0x04);
    }
}
