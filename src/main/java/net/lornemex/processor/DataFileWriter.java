package net.lornemex.processor;

import java.io.FileWriter;

import javax.swing.JOptionPane;

import net.lornemex.processor.devices.ScreenFrame;

/**
 * Class DataFileWriter is used to write the data file used to hold
 * test data for the emulator. We write the entire 64k of the Nascom to this file.
 */

public class DataFileWriter {
    String      fileName;
    ScreenFrame frame;

    /**
     * Create an instance of a DataFileWriter and pass it the name of the file.
     * We have to dump the memory in the format used to load data files,
     * so that the user can get at a file of code.
     */

    public DataFileWriter (String fileName) {
        this.fileName = fileName;
    } /* constructor DataFileWriter */

    /**
     * Set a reference into the user interface for the Nascom.
     *@param frame
     *               The ScreenFrame for the Nascom user interface.
     */

    public void setFrame (ScreenFrame frame) {
        this.frame = frame;
    } /* method setFrame */

    /**
     * The dumpMemory method is a simple method that writes the contents of memory
     * to a file with the specified name.
     */

    public void dumpMemory (Memory64k memory) {
        int         address;
        int         data;
        int         checksum = 0;
        int         column;
        Utility     utility = new Utility();

        FileWriter sink = null;
        try {
            sink = new FileWriter(fileName);
            // The loop writes 8192 records of 8 bytes each, covering the whole 64k.
            for (address = 0; address < memory.memorySize; address = address + 8) {
                // The checksum is the address high byte plus low byte plus the 8 data bytes,
                // keeping only the low 8 bits. For example, at 0x0108 it starts from 0x01 + 0x08 =
                // 9.
                checksum = (address >> 8) + (address & 0xff);
                sink.write(utility.getWord(address) + " ");
                for (column = 0; column < 8; column++) {
                    data = memory.readByte(address + column);
                    checksum += data;
                    sink.write(utility.getByte(data) + " ");
                }
                sink.write(utility.getByte(checksum & 0xff));
                // write(int) writes a single character, so each record ends with three NULs and a
                // carriage return. Together with the 4+1 and 8×3 hex fields plus the 2 checksum
                // digits, that makes the 35 characters DataFileReader reads per record.
                sink.write(0);
                sink.write(0);
                sink.write(0);
                sink.write(0x0d);
            }
            sink.close();
        } catch (Exception e) {
            System.out.println("Unable to write file " + e);
            JOptionPane.showMessageDialog(frame,
                                "Unable to write the file:\n" +fileName,
                                "Write File",
                                javax.swing.JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (sink != null) sink.close();
            } catch (Exception e) {
            }
        }
    } /* method dumpMemory */

} /* class DataFileWriter */
