package net.lornemex.processor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import net.lornemex.microprocessor.Z80;
import net.lornemex.processor.devices.GUIListener;
import net.lornemex.processor.devices.KeyboardHandler;
import net.lornemex.processor.devices.ScreenComponent;
import net.lornemex.processor.devices.ScreenFrame;
import net.lornemex.processor.devices.WindowHandler;

/**
 * Class Display shows the Nascom 2 screen of 16 rows of 48 characters. It
 * creates the main window with its menus, draws each character from the
 * video ROM and repaints a character cell whenever the video memory changes.
 */

public class Display {
    /**
     * Video memory 0x0800 to 0x0BFF is 16 lines of 64 bytes. Only bytes 10 to 57 of each line are
     * shown, as the 48 columns.
     */
    static final int            rows = 16;
    static final int            columns = 48;
    static final int            cellWidth = 8;
    static final int            cellHeight = 16;
    static final int            videoStart = 0x0800;
    static final int            videoEnd = 0x0bff;
    static final int            firstColumn = 10; /* first visible byte of a 64 byte line */
    private     ScreenFrame     frame;
    private     ScreenComponent[][] cells = new ScreenComponent[rows][columns];
    private     Image[]         characters = new Image[256];
    private     PaintCell       paintCell = new PaintCell();
    private     boolean         multiprocessor;

    /**
     * The constructor draws the characters of the video ROM, builds the main
     * window of character cells and shows it. Keys typed on the window reach
     * the keyboard, and closing it ends the program.
     *
     * @param   keyboard The Nascom keyboard that receives the key strokes.
     * @param   videoROM The character generator.
     * @param   guiListener The listener for the window's menus.
     * @param   computer The computer we are running on.
     * @param   z80 The processor of the computer.
     */

    public Display(Keyboard keyboard, VideoROM videoROM, GUIListener guiListener,
                   Computer computer, Z80 z80) {
        int             character, row, column;

        // Read once here, so a later change of the property does not switch the paint mode.
        multiprocessor = PropertyStatus.getInstance().getMultiprocessor();

        /* One image for each of the 256 characters: a byte a pixel row, bit 7 leftmost */

        for (character = 0; character < characters.length; character++) {
            BufferedImage image = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_RGB);
            for (row = 0; row < cellHeight; row++) {
                // The ROM holds 16 bytes per character, so character 0x41 starts at ROM byte
                // 0x410.
                int bits = videoROM.readByte(character * cellHeight + row);
                for (column = 0; column < cellWidth; column++) {
                    // Pixels for 0 bits keep the image's initial black.
                    if ((bits & (0x80 >> column)) != 0) {
                        image.setRGB(column, row, Color.white.getRGB());
                    }
                }
            }
            characters[character] = image;
        }

        /* The main window holds a grid of character cells */

        frame = new ScreenFrame("Nascom 2", guiListener);
        frame.getContentPane().setLayout(new GridLayout(rows, columns));
        for (row = 0; row < rows; row++) {
            for (column = 0; column < columns; column++) {
                cells[row][column] = new ScreenComponent(cellWidth, cellHeight);
                // Every cell shows character 0 until its video byte is written.
                cells[row][column].setImage(characters[0]);
                cells[row][column].setFocusable(false);
                frame.getContentPane().add(cells[row][column]);
            }
        }
        // Neither the cells nor the root pane take the focus, so the frame keeps it and hears the keys.
        frame.getRootPane().setFocusable(false);
        frame.addKeyListener(new KeyboardHandler(keyboard));
        frame.addWindowListener(new WindowHandler());
        frame.pack();
        frame.setLocation(400, 0);
        frame.setVisible(true);
    } /* constructor Display */

    /**
     * The getScreenFrame method gives the main window.
     *
     * @return  The ScreenFrame holding the Nascom screen and menus.
     */

    public ScreenFrame getScreenFrame() {
        return frame;
    } /* method getScreenFrame */

    /**
     * The writeByte method is told of every write to page 0 of memory. A
     * write to a visible byte of the video memory repaints its cell. Memory
     * line 15 is the top row of the screen, lines 0 to 14 are rows 2 to 16.
     *
     * @param   address The address written to.
     * @param   data The byte written.
     */

    public void writeByte(int address, int data) {
        int             row;
        int             column;

        if (address < videoStart || address > videoEnd) {
            return;
        }
        // Only the low 6 bits give the column: 0x0BCA is byte 10 of its line, column 0, and 0x0BF9
        // is byte 57, column 47.
        column = (address & 0x3f) - firstColumn;
        if (column < 0 || column >= columns) {
            return;
        }
        row = (((address - videoStart) >> 6) + 1) % rows;
        try {
            if (multiprocessor) {
                // A new PaintCell for each write, because invokeLater returns before the paint
                // runs and a shared one could be given the next cell first.
                PaintCell paint = new PaintCell();
                paint.setParameters(cells[row][column], characters[data & 0xff]);
                SwingUtilities.invokeLater(paint);
            } else {
                paintCell.setParameters(cells[row][column], characters[data & 0xff]);
                // The Z80 thread waits for each paint here, so the one shared PaintCell is never
                // overwritten early. This cannot be called from the event dispatch thread.
                SwingUtilities.invokeAndWait(paintCell);
            }
        } catch (Exception e) {
            // A failed or interrupted paint is only printed, and the cell may keep its old
            // character.
            e.printStackTrace();
        }
    } /* method writeByte */

} /* class Display */
