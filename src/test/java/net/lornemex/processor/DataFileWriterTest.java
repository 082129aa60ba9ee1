package net.lornemex.processor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Save Memory Image and Load File, through Computer.
 */
public class DataFileWriterTest {

    /** A saved memory image loads back, in its first record and in later ones. */
    @Test
    public void savedImageLoadsBack() throws Exception {
        Memory64k ram = (Memory64k) Machine.part("ram");
        // These addresses lie in the first record, on either side of a record boundary, in the
        // last record and on the last byte.
        int[] addresses = {0x0003, 0x1000, 0x1008, 0x5555, 0xfff8, 0xffff};
        for (int i = 0; i < addresses.length; i++) {
            ram.writeByteDirect(addresses[i], 0x10 + i);
        }
        File file = File.createTempFile("memory", ".nas");
        file.deleteOnExit();
        Machine.get().dumpMemory(file.getPath());
        // 8192 records of 8 bytes at 35 characters each gives 286720 characters.
        assertEquals(65536 / 8 * 35, file.length());
        for (int i = 0; i < addresses.length; i++) {
            // Clearing them first means only the load can put the values back.
            ram.writeByteDirect(addresses[i], 0);
        }
        Machine.get().loadFile(file.getPath(), false);
        for (int i = 0; i < addresses.length; i++) {
            assertEquals(0x10 + i, ram.readByte(addresses[i]));
        }
    }
}
