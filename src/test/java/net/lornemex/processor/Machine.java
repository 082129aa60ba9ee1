package net.lornemex.processor;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/**
 * The one Computer that the tests share, built as Nascom builds it, with
 * access to its parts.
 */
class Machine {
    /**
     * Built once and shared by every test, so state that one test leaves, such as port values, is
     * seen by the next.
     */
    static Computer computer;

    static Computer get() {
        if (computer == null) {
            computer = new Computer();
            computer.resetPC(0);
        }
        return computer;
    }

    /** A private part of the shared Computer, by its field name. */
    static Object part(String name) throws Exception {
        return field(get(), name);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in the owner's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits for the Z80 thread of the last run to end. */
    static void join() throws Exception {
        Thread thread = (Thread) part("z80Thread");
        // Waits at most 5 seconds, then fails rather than hanging the test run.
        thread.join(5000);
        if (thread.isAlive()) {
            throw new AssertionError("the Z80 thread did not stop");
        }
    }

    /** Writes the bytes as memory image records and loads them with loadFile. */
    static void load(int address, int... bytes) throws Exception {
        File file = File.createTempFile("program", ".nas");
        file.deleteOnExit();
        FileWriter sink = new FileWriter(file);
        Utility utility = new Utility();
        // One record for each 8 bytes, and a short last record is padded with 0.
        for (int i = 0; i < bytes.length; i += 8) {
            sink.write(utility.getWord(address + i) + " ");
            for (int j = i; j < i + 8; j++) {
                sink.write(utility.getByte(j < bytes.length ? bytes[j] : 0) + " ");
            }
            // Each record ends with "00", three NUL characters and CR. That makes 35 characters a
            // record, the length DataFileWriterTest expects of a saved record.
            sink.write("00\0\0\0\r");
        }
        sink.close();
        get().loadFile(file.getPath(), false);
    }
}
