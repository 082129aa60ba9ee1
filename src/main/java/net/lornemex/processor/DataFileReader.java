package net.lornemex.processor;

import java.io.File;
import java.io.FileReader;

import javax.swing.JOptionPane;

import net.lornemex.microprocessor.IMemory;
import net.lornemex.processor.devices.ScreenFrame;

/**
 * Class DataFileReader is used to read the data file used to
 * hold test data for the emulator.
 */

public class DataFileReader {
    File        file;
    ScreenFrame frame;
    boolean     readOnly;

    /**
     * This class reads a text file and loads a memory from the data in the file.
     * The format of the file is four hex digits to represent an address, followed
     * by 8 sets of hex digits representing bytes in memory.
     * The address is stored in 2 bytes, therefore there can be 64k of memory.
     *@param file This is the input file.
     *@param readOnly Whether the loaded memory is to be marked read-only.
     */

    public DataFileReader (File file, boolean readOnly) {

        /* Local storage for file descriptor */

        this.file = file;
        this.readOnly = readOnly;
    } /* constructor DataFileReader */

    void setMemory () {
    } /* method setMemory */

    /**
     * Set a reference into the user interface for the Nascom.
     *@param frame
     *               The ScreenFrame for the Nascom user interface.
     */

    public void setFrame (ScreenFrame frame) {
        this.frame = frame;
    } /* method setFrame */

    /**
     * The main reading routine reads data from the file specified
     * and writes it into memory starting at the required address.
     *@param   memory     Memory area to receive the data.
     */

    public void readFile (IMemory memory) {
        char[]      cbuf = new char [35];
        int         addressInt;
        int         i;
        int         position;
        String      line;
        Utility     utility = new Utility();

        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("Reading file");
        }

        /* Open file and create source */

        FileReader source = null;
        try {
            source = new FileReader(file);
            while (true) {
                int len = source.read(cbuf, 0, cbuf.length);
                // Each record is read as a fixed block of 35 characters. A read that returns -1,
                // or a block starting with '.', ends the load.
                if (len == -1 || cbuf[0] == '.') {
                    break;
                }
                // The whole buffer is converted, so a short final read still contains characters
                // left over from the previous record.
                line = new String(cbuf);
                addressInt = utility.getHexValue(line.substring(0, 4));
                // The address takes 4 hex digits and a space. Each byte then takes 2 digits and a
                // space, so the 8 bytes sit at offsets 5, 8, ... up to 26.
                position = 5;
                for (i = 0; i < 8; i++) {
                    memory.writeByteDirect(addressInt + i, utility.getHexValue(line.substring(position, position + 2)));
                    // The read-only flag is applied per byte, and only to the bytes actually
                    // loaded.
                    memory.setReadStatus(addressInt + i, readOnly);
                    position += 3;
                }
            }
            source.close();
        } catch(Exception e) {
            System.out.println("File not found " + e);
            JOptionPane.showMessageDialog(frame,
                                "Unable to read the file:\n" + file.getAbsolutePath(),
                                "Read File",
                                javax.swing.JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (source != null) source.close();
            } catch (Exception e) {
            }
        }
     } /* method readFile */

} /* class DataFileReader */
