package net.lornemex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * The cassette tape, through the UART ports.
 */
public class UartTest {

    /** With no read.cas, the status port still answers and the tape still writes write.cas. */
    @Test
    public void missingReadTapeStillWrites() throws Exception {
        // The tape files are relative names, so this test reads and writes in the working
        // directory.
        IOPorts io = (IOPorts) Machine.part("io");
        File tape = new File("read.cas");
        File moved = new File("read.cas.moved");
        // read.cas is moved aside only while the Uart is built, and the finally block puts it back
        // even when the constructor throws.
        assertTrue(tape.renameTo(moved));
        Uart uart;
        try {
            uart = new Uart(io);
        } finally {
            assertTrue(moved.renameTo(tape));
        }
        // Port 2 is cleared first, so the 40h checked below can only have come from IORead.
        io.writeByteDirect(2, 0);
        uart.IOWrite(0, 0x10);                  // tape on
        uart.IORead(2);
        assertEquals(0x40, ((int[]) Machine.field(io, "io"))[2]);
        uart.IOWrite(1, 0x41);
        FileInputStream written = new FileInputStream("write.cas");
        assertEquals(0x41, written.read());
        assertEquals(-1, written.read());
        written.close();
    }
}
