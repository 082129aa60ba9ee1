package net.lornemex.processor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.SwingUtilities;

import net.lornemex.microprocessor.IBaseDevice;
import net.lornemex.processor.devices.AVCDrawing;
import net.lornemex.processor.devices.AVCFrame;

/**
 * The AVC class implements the operation of the Advanced Video Controller -
 * Model B for the Nascom 2.
 */

public class AVC implements IBaseDevice {
    private     IOPorts         io;
    private     Computer        computer;
    AVCFrame                    avcFrame;
    AVCDrawing                  drawing;
    static final int            pageR = 0x01;
    static final int            pageG = 0x02;
    static final int            pageB = 0x04;
    static final int            avcRows = 256;
    static final int            avcColumnsSmall = 392; /* 8 pixels per byte */
    static final int            avcColumnsLarge = 784; /* 16 pixels per byte */
    static final int            memoryOffset = 2;
    static final int            bytesPerLine = 49;
    static final int            memorySize = 16384;
    static final int            highResBit = 0x08;
    private     boolean         redSelected = false;
    private     boolean         greenSelected = false;
    private     boolean         blueSelected = false;
    private     boolean         redDisplay = false;
    private     boolean         greenDisplay = false;
    private     boolean         blueDisplay = false;
    private     int             memorySelected = 0;
    private     int             displaySelected = 0;
    private     boolean         highResSelected = false;
    private     int             lastB2 = 0x80; /* initial dummy register 2 value */
    private     boolean         multiprocessor;

                /* 16k red, green and blue video memory */

    private     int[]           red = new int[memorySize];
    private     int[]           green = new int[memorySize];
    private     int[]           blue = new int[memorySize];
    private     Color[][]       smallColourImage = new Color[avcRows][avcColumnsSmall];
    private     Color[][]       largeColourImage = new Color[avcRows][avcColumnsLarge];
    private     Color[]         palette = new Color[8];
                /* sorry folks, no free pixel values */

                /* CRTC registers */

    private     int[]           CRTCRegisters = new int[0x100];
    private     int             CRTCRegister = 0;

    /* Pre-allocated objects for performance */

    private     PaintAVCData    paintAVCData;
    private     PaintAVCControl paintAVCControl;
    private     PaintAVCData    pad = new PaintAVCData();

    /**
     * The constructor for the AVC. We are passed details of the computer we are
     * running on and the IO bus to which we are attached. We note the bus for
     * future reference and we create an AVC display.
     *
     * @param   io Input-Output bus to which the AVC is attached
     * @param   computer The computer we are running on
     */

    public AVC(IOPorts io, Computer computer) {
        int             x, y;

        this.io = io;
        this.computer = computer;
        reset();

        /* Call the AVC control module, AVCFrame */

        avcFrame = new AVCFrame("Nascom 2 AVC Model B - Test Image");
        avcFrame.setBounds(0, 0, 400, 288);
        drawing = new AVCDrawing();
        avcFrame.getContentPane().add(drawing, BorderLayout.CENTER);
        avcFrame.getContentPane().setBounds(0, 0, avcColumnsSmall, avcRows);
        avcFrame.setVisible(true);

        /* Preset the ugly multicoloured startup image */

        for (y = 0; y < avcRows; y++) {
            for (x = 0; x < avcColumnsSmall; x++) {
                // Each colour component must lie in 0 to 255: y is below 256, and x is masked to 8
                // bits.
                smallColourImage[y][x] = new Color(y, 255 - y, x & 0xff);
            }
        }

        for (y = 0; y < avcRows; y++) {
            for (x = 0; x < avcColumnsLarge; x++) {
                largeColourImage[y][x] = new Color(y, 255 - y, x & 0xff);
            }
        }

        /* We create a single PaintAVCControl to be called back in multiple situations,
           as an event thread. The objects PaintAVCData are created as required within
           the AVC class so we can use SwingUtilities to reduce swing overheads. Note
           that paintAVCControl has to have the image for the AVC passed to it
           because we do not have a reference to the AVC class. */

        paintAVCControl = new PaintAVCControl(drawing);
        paintAVCControl.setColourImageSmall(smallColourImage);
        paintAVCControl.setColourImageLarge(largeColourImage);
        // This is read after the first paint controller exists, but before any byte repaint uses
        // it.
        multiprocessor = PropertyStatus.getInstance().getMultiprocessor();

        /* Allocate colours */

        palette[0] = new Color(0, 0, 0);        /* Black */
        palette[1] = new Color(0, 0, 255);      /* Blue */
        palette[2] = new Color(0, 255, 0);      /* Green */
        palette[3] = new Color(0, 255, 255);    /* Cyan */
        palette[4] = new Color(255, 0, 0);      /* Red */
        palette[5] = new Color(255, 0, 255);    /* Magenta */
        palette[6] = new Color(255, 255, 0);    /* Yellow */
        palette[7] = new Color(255, 255, 255);  /* White */

        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("Colour image complete.");
        }

        /* Draw a dummy image initially */

        displayAVCImageSmall();
    } /* constructor AVC */

    /**
     * The supportsMemoryReads method should return a boolean flag to indicate if the
     * AVC can support reads of the main memory. Our Nascom AVC can do this.
     *
     * @return boolean to show that the device does support memory reads
     */

    public boolean supportsMemoryReads() {
        return true;
    } /* method supportsMemoryReads */

    /**
     * The supportsMemoryWrites method should return a boolean flag to indicate if the
     * AVC can support writes to the main memory. Our Nascom AVC can do this.
     *
     * @return boolean to show that the device does support memory writes
     */

    public boolean supportsMemoryWrites() {
        return true;
    } /* method supportsMemoryWrites */

    /**
     * The supportsIOReads method should return a boolean flag to indicate if the
     * AVC can support reads of device addresses. Our Nascom AVC can do this.
     *
     * @return boolean to show that the device does support IO reads
     */

    public boolean supportsIOReads() {
        return true;
    } /* method supportsIOReads */

    /**
     * The supportsIOWrites method should return a boolean flag to indicate if the
     * AVC can support writes to device addresses. Our Nascom AVC can do this.
     *
     * @return boolean to show that the device does support IO writes
     */

    public boolean supportsIOWrites() {
        return true;
    } /* method supportsIOWrites */

    /**
     * If the AVC is the least significant bank of memory, we pass on all reads
     * from the main memory system.
     *
     * @param   address
     *                  The address to be read from the AVC memory area.
     * @return  The value read from the selected AVC  address.
     */

    public final int memoryRead(int address) {
        // Each colour page is 16k, so the address wraps modulo 0x4000.
        address &= 0x3fff;

        // Reads come from the colour pages only when exactly one page is selected; with none, or
        // with several, 0x76 is returned instead. When one page is selected, red wins, then green,
        // then blue.
        if (memorySelected != 1) {
            return 0x76;
        }
        if (redSelected) {
            return red[address];
        }
        if (greenSelected) {
            return green[address];
        }
        return blue[address];
    } /* method memoryRead */

    /**
     * If the AVC is the least significant bank of memory, we pass on all writes
     * to the main memory system.
     *
     * @param   address
     *                  The address to be written to in the AVC memory area.
     * @param   data
     *                  The value to be written to the selected AVC memory address.
     */

    public void memoryWrite(int address, int data) {

        /* Write to the memory selected */

        address &= 0x3fff;

        // A write with several page bits set stores the same byte into every selected page at
        // once.
        if (redSelected) {
            red[address] = data;
        }
        if (greenSelected) {
            green[address] = data;
        }
        if (blueSelected) {
            blue[address] = data;
        }

        /* Since the memory has changed we have to redraw the screen. For this we
         * need to work out which high or low resolution byte has been changed and
         * what its effect on the display is */

        if (highResSelected) {
            updatePixelByteHighRes(address, true);
        } else {
            updatePixelByteLowRes(address, true);
        }
    } /* method memoryWrite */

    /**
     * If the AVC drawn colour memory changes, we need to redraw the screen.
     * This method redraws the memory when the user selects a new memory to
     * display.
     */

    public void resetMemoryDisplay() {
        int             address;
        boolean         byteWrite = false;

        /* Reset both low and high resolution images */

        for (address = 0; address < memorySize; address++) {
            updatePixelByteLowRes(address, byteWrite);
            updatePixelByteHighRes(address, byteWrite);
        }

        if (highResSelected) {
            displayAVCImageLarge();
        } else {
            displayAVCImageSmall();
        }
    } /* method resetMemoryDisplay */

    /**
     * We update the image memory in low resolution mode.
     *
     * @param   address The address of the byte changed in Nascom memory.
     * @param   byteWrite A boolean indicating if we should draw the updated byte
     *                    on the screen immediately.
     */

    public void updatePixelByteLowRes(int address, boolean byteWrite) {
        int             column;
        int             row;
        int             pixelNumber;
        int             redByte;
        int             greenByte;
        int             blueByte;
        int             bit;
        int             redData;
        int             greenData;
        int             blueData;
        int             i, pixelValue;
        boolean         changed;

        /* Find pixel position from address. */

        column = address & 0x3f;
        // Each row takes 64 bytes of video memory, so bits 6 to 13 pick one of the 256 rows; the
        // mask keeps addresses above 16k inside the image.
        row = (address >> 6) & 0xff;

        // Only bytes 2 to 50 of each 64-byte line are visible; the first two and the last thirteen
        // fall outside the 49-byte picture. For example, address 0x0045 is row 1, column 5, which
        // becomes low-res pixel 24.
        if (column < memoryOffset || column >= memoryOffset + bytesPerLine) {
            return;
        }

        /* Get byte position for new pixels and fill in map array */

        column -= memoryOffset;
        // One byte gives 8 low-res pixels, so byte column 48 starts at pixel 384 and ends at 391,
        // the last of the 392 columns.
        column *= 8;
        pixelNumber = column;

        /* Palette index bits: red 0x04, green 0x02, blue 0x01 */

        if (redDisplay) {
            redByte = 0x04;
        } else {
            redByte = 0;
        }
        if (greenDisplay) {
            greenByte = 0x02;
        } else {
            greenByte = 0;
        }
        if (blueDisplay) {
            blueByte = 0x01;
        } else {
            blueByte = 0;
        }

        /* bit: our pointer to extract the individual bits corresponding
         * to pixels on the screen. Initially, the pointer points to the
         * leftmost bit */

        bit = 0x80;

        /* Get the updated byte from video memory */

        redData = red[address];
        blueData = blue[address];
        greenData = green[address];
        changed = false;

        /* Update all 8 pixels in the byte */

        for (i = 0; i < 8; i++) {
            pixelValue = 0;
            if ((redData & bit) != 0) {
                pixelValue |= redByte;
            }
            if ((greenData & bit) != 0) {
                pixelValue |= greenByte;
            }
            if ((blueData & bit) != 0) {
                pixelValue |= blueByte;
            }
            bit >>= 1;          /* Move to next pixel */
            // The comparison is by reference, which works because every pixel always holds one of
            // the eight palette objects and never a fresh Color.
            if (smallColourImage[row][pixelNumber + i] != palette[pixelValue]) {
                smallColourImage[row][pixelNumber + i] = palette[pixelValue];
                changed = true;
            }
        }

        /* If the display needs updating now, and we have actually changed something
         * then we schedule a repaint of the AVC display */

        if (byteWrite && changed) {
            displayAVCImageByte(row, column);
        }
    } /* method updatePixelByteLowRes */

    /**
     * We update the image memory in high resolution mode.
     *
     * @param   address The address of the byte changed in Nascom memory.
     * @param   byteWrite A boolean indicating if we should draw the updated byte
     *                    on the screen immediately.
     */

    public void updatePixelByteHighRes(int address, boolean byteWrite) {
        int             column;
        int             row;
        int             pixelNumber;
        int             greenByte;
        int             blueByte;
        int             doubleBit;
        int             singleBit;
        int             redGreenData;
        int             blueData;
        int             i, pixelValue;
        boolean         changed;

        /* Find pixel position from address. */

        column = address & 0x3f;
        row = (address >> 6) & 0xff;

        if (column < memoryOffset || column >= memoryOffset + bytesPerLine) {
            return;
        }

        /* Get byte position for new pixels */

        column -= memoryOffset;
        // In high-res mode one byte position covers 16 pixels, so byte column 48 starts at pixel
        // 768 of the 784.
        column *= 16;
        pixelNumber = column;

        if (greenDisplay) {
            greenByte = 0x02;
        } else {
            greenByte = 0;
        }
        if (blueDisplay) {
            blueByte = 0x01;
        } else {
            blueByte = 0;
        }

        /* doubleBit, singleBit: our pointers to extract the individual bits
         * corresponding to pixels on the screen from the green, red and
         * blue map bytes. Initially, the pointers point to the leftmost bit
         * of the corresponding bytes */

        doubleBit = 0x8000;
        singleBit = 0x80;

        /* Get the updated bytes from video memory. */

        redGreenData = (green[address] << 8) + red[address];
        blueData = blue[address];
        changed = false;

        /* Update all 8 double-pixels in the 2 bytes */

        for (i = 0; i < 8; i++) {
            pixelValue = 0;
            // A set word bit only ever adds the green index 0x02, so high-res pixels can only be
            // black, green, blue or cyan.
            if ((redGreenData & doubleBit) != 0) {
                pixelValue |= greenByte;
            }
            if ((blueData & singleBit) != 0) {
                pixelValue |= blueByte;
            }
            doubleBit >>= 1;
            if (largeColourImage[row][pixelNumber + i + i] != palette[pixelValue]) {
                largeColourImage[row][pixelNumber + i + i] = palette[pixelValue];
                changed = true;
            }
            pixelValue = 0;
            if ((redGreenData & doubleBit) != 0) {
                pixelValue |= greenByte;
            }
            if ((blueData & singleBit) != 0) {
                pixelValue |= blueByte;
            }
            doubleBit >>= 1;
            // Blue moves one bit per pixel pair, while the word bit moves once per pixel.
            singleBit >>= 1;
            if (largeColourImage[row][pixelNumber + i + i + 1] != palette[pixelValue]) {
                largeColourImage[row][pixelNumber + i + i + 1] = palette[pixelValue];
                changed = true;
            }
        }

        /* If the display needs updating now, and we actually changed something
         * then we schedule a repaint of the AVC display */

        if (byteWrite && changed) {
            displayAVCImageWord(row, column);
        }
    } /* method updatePixelByteHighRes */

    /**
     * The IORead method is called to read a byte from a device address.
     * If this method is called, then we have a CPU read cycle for one of our
     * hardware devices.
     *
     * @param   address
     *                  The address to be read from the AVC device.
     * @return  The value read from the selected AVC device address.
     */

    public int IORead(int address) {
        switch (address) {
            // Reads answer by writing the value back into the IO port area with writeByteDirect,
            // and the method itself always returns 0.
            case 0xb0: CRTCControlRead();
                       break;
            case 0xb1: CRTCDataRead();
                       break;
            case 0xb2: swapPagesRead();
                       break;
        }
        return 0x00;
    } /* method IORead */

    /**
     * The CRTCControlRead method is called for CPU reads from device address 0xb0.
     */

    private void CRTCControlRead() {
        io.writeByteDirect(0xb0, CRTCRegister);
    } /* method CRTCControlRead */

    /**
     * The CRTCDataRead method is called for CPU reads from device address 0xb1.
     */

    private void CRTCDataRead() {
        io.writeByteDirect(0xb1, CRTCRegisters[CRTCRegister]);
    } /* method CRTCDataRead */

    /**
     * The swapPagesRead method writes zero to the swap pages port.
     */

    private void swapPagesRead() {
        io.writeByteDirect(0xb2, 0x00);
    } /* method swapPagesRead */

    /**
     * The IOWrite method is called to write a byte to a device address.
     * If this method is called, we have a CPU write cycle for one of our
     * hardware devices.
     *
     * @param   address
     *                  The address to be written to in the device area.
     * @param   data
     *                  The value to be written to the selected device address.
     */

    public void IOWrite(int address, int data) {
        switch (address) {
            case 0xb0: CRTCControlWrite(data);
                       break;
            case 0xb1: CRTCDataWrite(data);
                       break;
            case 0xb2: swapPagesWrite(data);
                       break;
        }
    } /* method IOWrite */

    /**
     * The CRTCControlWrite method is called for CPU writes to device address 0xb0.
     */

    private void CRTCControlWrite(int data) {
        CRTCRegister = data;
    } /* method CRTCControlWrite */

    /**
     * The CRTCDataWrite method is called for CPU writes to device address 0xb1.
     */

    private void CRTCDataWrite(int data) {
        CRTCRegisters[CRTCRegister] = data;
    } /* method CRTCDataWrite */

    /**
     * The swapPagesWrite method is called when the CPU writes a byte to address
     * 0xb2 in order to control which colour pages are displayed and writted to
     * by the Nascom memory.
     */

    private void swapPagesWrite(int data) {

        memorySelected = 0;
        displaySelected = 0;
        // Bits 0 to 2 select which pages the CPU reads and writes, and bits 4 to 6 select which
        // pages are displayed, in the same red, green, blue order.
        redSelected = (data & pageR) != 0;
        greenSelected = (data & pageG) != 0;
        blueSelected = (data & pageB) != 0;
        redDisplay = (data & (pageR << 4)) != 0;
        greenDisplay = (data & (pageG << 4 )) != 0;
        blueDisplay = (data & (pageB << 4)) != 0;

        /* Get the memory selection.
         *   B2: Blue read/write
         *   B1: Green read/write
         *   B0: Red read/write
         */

        int temp = data & 0x07;
        // memorySelected counts how many pages are selected, from 0 to 3, and memoryRead relies on
        // a count of exactly 1.
        switch(temp) {
            case 0: memorySelected = 0;
                    break;
            case 1: memorySelected = 0x01;
                    break;
            case 2: memorySelected = 0x01;
                    break;
            case 3: memorySelected = 0x02;
                    break;
            case 4: memorySelected = 0x01;
                    break;
            case 5: memorySelected = 0x02;
                    break;
            case 6: memorySelected = 0x02;
                    break;
            case 7: memorySelected = 0x03;
                    break;
        }

        /* Get the display mode.
           B6: Blue colour display
           B5: Green colour display
           B4: Red colour display
        */

        temp = (data >> 4) & 0x07;
        // displaySelected is likewise the count of display pages; the masked value is 0 to 7, so
        // the default case never runs.
        switch(temp) {
            case 0: displaySelected = 0;
                    break;
            case 1: displaySelected = 1;
                    break;
            case 2: displaySelected = 1;
                    break;
            case 3: displaySelected = 2;
                    break;
            case 4: displaySelected = 1;
                    break;
            case 5: displaySelected = 2;
                    break;
            case 6: displaySelected = 2;
                    break;
            case 7: displaySelected = 3;
                    break;
            default: System.out.println("Bad AVC memory display value");
                     break;
        }

        // Only the display bits (4 to 6) and the resolution bit (3) trigger a redraw; changing
        // only the read/write page selection leaves the screen alone.
        if ((data & 0x78) != (lastB2 & 0x78)) {

            /* The display bits or the resolution have changed */

            if ((data & highResBit) != 0) {

                /* High resolution selected, so open a new AVC frame */

                if (!highResSelected) {
                    // The frame is rebuilt at the new size, and a new drawing and paint controller
                    // are created because the old ones belong to the disposed frame. The window
                    // keeps its screen position.
                    Point position = avcFrame.getLocationOnScreen();
                    avcFrame.dispose();
                    avcFrame = new AVCFrame("Nascom 2 AVC Model B - High Res Mode");
                    avcFrame.setBounds(0, 0, 792, 288);
                    drawing = new AVCDrawing();
                    avcFrame.getContentPane().add(drawing, BorderLayout.CENTER);
                    avcFrame.getContentPane().setBounds(0, 0, avcColumnsLarge, avcRows);
                    paintAVCControl = new PaintAVCControl(drawing);
                    paintAVCControl.setColourImageSmall(smallColourImage);
                    paintAVCControl.setColourImageLarge(largeColourImage);
                    avcFrame.setLocation(position);
                }
                highResSelected = true;
                /* since we are changing modes, map the whole screen */
                resetMemoryDisplay();
                avcFrame.setVisible(true);
            } else {

                /* Low resolution selected. We switch modes by disposing of the
                 * current AVC frame and loading the low res one. */

                if (highResSelected) {
                    Point position = avcFrame.getLocationOnScreen();
                    avcFrame.dispose();
                    avcFrame = new AVCFrame("Nascom 2 AVC Model B - Low Res Mode");
                    avcFrame.setBounds(0, 0, 400, 288);
                    drawing = new AVCDrawing();
                    avcFrame.getContentPane().add(drawing, BorderLayout.CENTER);
                    avcFrame.getContentPane().setBounds(0, 0, avcColumnsSmall, avcRows);
                    paintAVCControl = new PaintAVCControl(drawing);
                    paintAVCControl.setColourImageSmall(smallColourImage);
                    paintAVCControl.setColourImageLarge(largeColourImage);
                    avcFrame.setLocation(position);
                }
                highResSelected = false;
                /* since we are changing modes, map the whole screen */
                resetMemoryDisplay();
                avcFrame.setVisible(true);
            }
        }

        // lastB2 starts at 0x80 so that the first write differing in bits 3 to 6 from zero causes
        // a full redraw.
        lastB2 = data;
    } /* method swapPagesWrite */

    /**
     * The reset method is used to reset the Nascom. This normally happens
     * when the user starts a new program.
     */

    public void reset() {
        int     i;

        // The reset leaves highResSelected and lastB2 unchanged, and the screen is not repainted.
        for (i = 0; i < CRTCRegisters.length; i++) {
            CRTCRegisters[i] = 0;
        }
        redSelected = false;
        greenSelected = false;
        blueSelected = false;
        redDisplay = false;
        greenDisplay = false;
        blueDisplay = false;
        memorySelected = 0;
        displaySelected = 0;

        for (i = 0; i < red.length; i++) {
            red[i] = 0;
            green[i] = 0;
            blue[i] = 0;
        }
        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("AVC Reset");
        }
    } /* method reset */

    /**
     * The AVCMemorySelected method is called when we need to find out if the
     * AVC memory is selected. We can use this fact to allow us to save making
     * calls on the AVC if it is not selected (unlike in real life!). If the
     * swapped memory system is selected, the Nascom must be talking to main memory.
     *
     *@return boolean value true if the AVC memory is selected, false if not.
     */

    public boolean AVCMemorySelected() {
        return (memorySelected != 0);
    } /* method AVCMemorySelected */

    /**
     * The AVCDisplaySelected method is called when we need to find out if the
     * AVC display is selected. If the AVC is to be displayed then we need to see
     * if one of the display flags is set. If they are all zero, we are only to
     * display the (monochrome) display from the Nascom keyboard.
     * If the AVC is selected, we need to display the (colour) display from the
     * AVC.
     *
     *@return boolean value true if the AVC display is selected, false if not.
     */

    public boolean AVCDisplaySelected() {
        return (displaySelected != 0);
    } /* method AVCDisplaySelected */

    /**
     *  The displayAVCImageSmall method displays the small AVC image. This is done on
     * start-up and whenever the low resolution memory map is redrawn. The method
     * calls PaintAVCControl to call the paintComponent methods of the AVC drawing object.
     */

    public final void displayAVCImageSmall() {
        try {
            paintAVCControl.resetMode(false);
            // invokeAndWait blocks the caller until Swing has painted the frame.
            SwingUtilities.invokeAndWait(paintAVCControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } /* method displayAVCImageSmall */

    /**
     *  The displayAVCImageLarge method displays the large AVC image. This is done whenever
     * the AVC mode is switched, or when the memory map is changed.
     */

    public final void displayAVCImageLarge() {
        try {
            paintAVCControl.resetMode(true);
            SwingUtilities.invokeAndWait(paintAVCControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } /* method displayAVCImageLarge */

    /**
     *  The displayAVCImageByte method displays a specified 8 pixels in the small
     * AVC image. This is done as a result of a memory write to the AVC display memory.
     *@param   row Row position in the AVC image to be changed.
     *@param   column Column position in the AVC image to be changed.
     */

    public final void displayAVCImageByte(int row, int column) {
        try {
            // In multiprocessor mode each write queues its own PaintAVCData and does not wait.
            // Otherwise the single shared pad is reused, which only works because invokeAndWait
            // finishes before the next write.
            if (multiprocessor) {
                SwingUtilities.invokeLater(new PaintAVCData(drawing, column, row, 8));
            } else {
                pad.setXY(drawing, column, row, 8);
                SwingUtilities.invokeAndWait(pad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } /* method displayAVCImageByte */

    /**
     *  The displayAVCImageWord method displays a specified 16 pixels in the large
     * AVC image. This is done as a result of a memory write to the AVC display memory.
     *@param   row Row position in the AVC image to be changed.
     *@param   column Column position in the AVC image to be changed.
     */

    public final void displayAVCImageWord(int row, int column) {
        try {
            if (multiprocessor) {
                SwingUtilities.invokeLater(new PaintAVCData(drawing, column, row, 16));
            } else {
                pad.setXY(drawing, column, row, 16);
                SwingUtilities.invokeAndWait(pad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } /* method displayAVCImageWord */

} /* class AVC */
