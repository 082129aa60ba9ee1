package net.lornemex.processor;

import net.lornemex.microprocessor.IBaseDevice;

/**
 * The Heath H89 Keyboard I/O port
 * 
 * 
 */
public class Keyboard implements IBaseDevice
{
	/**
	 * The current Keyboard buffer position
	 */
	private int position;
	/**
	 * The port reset Mask
	 */
	private static final int resetMask = 0x02;
	/**
	 * The increment buffer pointer Mask
	 */
	private static final int incMask = 0x01;
	/**
	 * The buffer length
	 */
	private static final int bufLen = 9;
	/**
	 * The time the key was pressed
	 */
	private long keyPressTime = 0;
	/**
	 * The computers Input/Output ports
	 */
	private static IOPorts io;
	/**
	 * The Key table
	 */
	private static int[][] keyTable = new int[0x100][bufLen];
	/**
	 * The empty buffer value
	 */
	private static int[] bufferEmpty = {0xff,0xff,0xff,0xff,0xff,0xff,0xff,0xff,0xff};
	/**
	 * The keyboard buffer read from the port
	 */
	private static int[] buffer = new int[bufLen];
	/**
	 * A local buffer for obtaining the buffer state before we clear it !
	 */
	private static int[] localBfr = {0xff,0xff,0xff,0xff,0xff,0xff,0xff,0xff,0xff};
	/**
	 * Special key strokes - Bit defs of the array
	 */
	private static final int shiftBit = 0x20;
	private static final int ctrlBit = 0x40;
	private static final int graphBit = 0x80;
	/**
	 * Special key strokes - Value defs - inverted !
	 */
	private static final int shiftByte = 0xef;
	private static final int ctrlByte = 0xf7;
	private static final int graphByte = 0xf7;
	/**
	 * Flag that indicates if a keystroke is available
	 */
	private boolean keyAvailable = false;
	/**
	 * The maximum time the characters are in the buffer (set at startup)
	 */
	private int keyTime = PropertyStatus.getInstance().getKeyTime();
	/**
	 * An instance of the Utility class
	 */
	Utility util;

	/**
	 * Constructor for the Keyboard class
	 */
	Keyboard(IOPorts io)
	{
		// io is static, so every Keyboard shares the ports passed to the most recent constructor.
		this.io  = io;
		reset();
	}
	/**
	 * See IBaseDevice.java
	 */
	public boolean supportsIOReads()
	{
		return true;
	}
	/**
	 * See IBaseDevice.java
	 */
	public boolean supportsIOWrites()
	{
		return true;
	}
	/**
	 * See IBaseDevice.java
	 */
	public int IORead(int address)
	{
		if (address == 0)
		{
			// A read of port 0 returns the buffer entry chosen by earlier writes to the same port.
			io.writeByteDirect(0, buffer[position]);
		}
		return 0;
	}
	/**
	 * See IBaseDevice.java
	 */
	public synchronized void IOWrite(int address, int data)
	{
		if (address == 0)
		{
			// reset requested ? - yes=position is first location
			if ((resetMask & data) == resetMask)
			{
				position = 0;
				// A key older than keyTime milliseconds is dropped, because resetBuffer clears
				// keyAvailable and so skips the copy below. While a key stays fresh, its pattern
				// is copied again on every reset write, so each scan sees it.
				long timeGap = System.currentTimeMillis() - keyPressTime;
				// If the time gap between the last keystroke and now is too long, reset the buffer
				if (timeGap > keyTime) this.resetBuffer();
				// has a keystroke been registered ?
				if (keyAvailable)
				{
					// yes, then copy to the buffer ready for usage
					System.arraycopy(localBfr, 0, buffer, 0, localBfr.length);
				}
			}
			else if ((incMask & data) == incMask)		// increment requested ? (position requested)
			{
				// This branch runs only when the reset bit is clear, so a write of 0x03 resets
				// without stepping. Position 8 wraps back to 0.
				position = (position + 1) % bufLen;
			}
		}
	}
	/**
	 * Resets the Keyboard
	 * 
	 * This method performs a complete clearance of the keyboard table and buffer
	 */
	public void reset()
	{
		// reset the buffer pointer
		position = 0;
		// reset the buffer
		// first copy the default value to the buffer
		System.arraycopy(bufferEmpty,0,buffer,0,bufferEmpty.length);
		// then copy the buffer copy to the table
		for (int i = 0; i < keyTable.length; i++)
		System.arraycopy(buffer,0,keyTable[i],0,buffer.length);
		// Now initialise the table
		keyTable[0x40][0] = 0xdf;
		keyTable[0x41][4] = shiftByte;
		keyTable[0x42][1] = 0xfd;
		keyTable[0x43][7] = ctrlByte;
		keyTable[0x44][2] = ctrlByte;
		keyTable[0x45][3] = ctrlByte;
		keyTable[0x46][1] = ctrlByte;
		keyTable[0x47][7] = 0xfe;
		keyTable[0x48][1] = 0xfe;
		keyTable[0x49][4] = 0xdf;
		keyTable[0x4a][2] = 0xfe;
		keyTable[0x4b][3] = 0xfe;
		keyTable[0x4c][4] = 0xfe;
		keyTable[0x4d][3] = 0xfd;
		keyTable[0x4e][2] = 0xfd;
		keyTable[0x4f][5] = 0xdf;
		keyTable[0x50][6] = 0xdf;
		keyTable[0x51][5] = shiftByte;
		keyTable[0x52][7] = 0xdf;
		keyTable[0x53][3] = shiftByte;
		keyTable[0x54][1] = 0xdf;
		keyTable[0x55][3] = 0xdf;
		keyTable[0x56][7] = 0xfd;
		keyTable[0x57][4] = graphByte;
		keyTable[0x58][1] = shiftByte;
		keyTable[0x59][2] = 0xdf;
		keyTable[0x5a][2] = shiftByte;
		keyTable[0x5b][6] = 0xbf;
		keyTable[0x5c][0] = 0xff;
		keyTable[0x5d][7] = 0xbf;
		keyTable[0x5e][0] = 0xff;
		// to shift keystrokes
		for (int i = 0x40; i < 0x60; i++)
		{
			// Row i + 0x20 is row i with shiftByte in entries 0 and 8; e.g. row 0x61 derives from
			// row 0x41.
			System.arraycopy(keyTable[i], 0, keyTable[i + 0x20], 0, bufferEmpty.length);
			keyTable[i + 0x20][0] = shiftByte;
			keyTable[i + 0x20][8] = shiftByte;
		}
		// control keystrokes
		for (int i = 0x40; i < 0x60; i++)
		{
			// Rows 0x00-0x1f derive from 0x40-0x5f with graphByte in entries 0 and 8; graphByte
			// equals ctrlByte (0xf7). Row 0x1b is set separately below.
			if (i - 0x40 != 0x1b)		// don't modify mapping of the escape key
			{
				System.arraycopy(keyTable[i], 0, keyTable[i - 0x40], 0, bufferEmpty.length);
				keyTable[i-0x40][0] = graphByte;
				keyTable[i-0x40][8] = graphByte;
			}
		}
		// These overrides must follow the copy loops. Rows 0x5c and 0x5e were already copied, with
		// their earlier contents, into 0x1c, 0x1e, 0x7c and 0x7e before being changed here.
		keyTable[0x20][7] = shiftByte;
		keyTable[0x2c][4] = 0xfd;
		keyTable[0x2d][8] = 0xfb;
		keyTable[0x2e][5] = 0xfd;
		keyTable[0x2f][6] = 0xfd;
		keyTable[0x30][6] = 0xfb;
		keyTable[0x31][6] = shiftByte;
		keyTable[0x32][6] = graphByte;
		keyTable[0x33][5] = graphByte;
		keyTable[0x34][7] = 0xfb;
		keyTable[0x35][1] = 0xfb;
		keyTable[0x36][2] = 0xfb;
		keyTable[0x37][3] = 0xfb;
		keyTable[0x38][4] = 0xfb;
		keyTable[0x39][5] = 0xfb;
		keyTable[0x3a][6] = 0xfe;
		keyTable[0x3b][5] = 0xfe;
		keyTable[0x3c][0] = shiftByte;
		keyTable[0x3c][4] = 0xfd;
		keyTable[0x3e][0] = shiftByte;
		keyTable[0x3e][5] = 0xfd;
		keyTable[0x3f][0] = shiftByte;
		keyTable[0x3f][6] = 0xfd;
		keyTable[0x5c][0] = shiftByte;
		keyTable[0x5c][6] = 0xbf;
		keyTable[0x5f][0] = shiftByte;
		keyTable[0x5f][7] = 0xbf;
		keyTable[0x1b][0] = shiftByte;
		keyTable[0x1b][8] = 0xfd;
		keyTable[0x2b][0] = shiftByte;
		keyTable[0x2b][5] = 0xfe;
		keyTable[0x21][0] = shiftByte;
		keyTable[0x21][6] = shiftByte;
		keyTable[0x22][0] = shiftByte;
		keyTable[0x22][6] = graphByte;
		keyTable[0x23][0] = shiftByte;
		keyTable[0x23][5] = graphByte;
		keyTable[0x24][0] = shiftByte;
		keyTable[0x24][7] = 0xfb;
		keyTable[0x25][0] = shiftByte;
		keyTable[0x25][1] = 0xfb;
		keyTable[0x5e][0] = shiftByte;
		keyTable[0x5e][6] = 0xfb;
		keyTable[0x26][0] = shiftByte;
		keyTable[0x26][2] = 0xfb;
		keyTable[0x2a][0] = shiftByte;
		keyTable[0x2a][6] = 0xfe;
		keyTable[0x28][0] = shiftByte;
		keyTable[0x28][4] = 0xfb;
		keyTable[0x29][0] = shiftByte;
		keyTable[0x29][5] = 0xfb;
		keyTable[0x3d][0] = shiftByte;
		keyTable[0x3d][8] = 0xeb;
		keyTable[0x27][0] = shiftByte;
		keyTable[0x27][3] = 0xfb;
		keyTable[0x80][6] = 0xbf;
		keyTable[0x81][0] = shiftByte;
		keyTable[0x82][0] = graphByte;
		if (PropertyStatus.getInstance().getLogging()) System.out.println("Keyboard reset");
	}
	/**
	 * Method that clears the keyboard buffer and resets
	 * the default operation so no keys are available
	 */
	public synchronized void resetBuffer()
	{
		System.arraycopy(bufferEmpty, 0, buffer, 0, bufferEmpty.length);
		keyAvailable = false;
	}
	/**
	 * The Key press
	 * 
	 * @param value the keystroke value to set key to
	 */
	public synchronized void setKeyStroke(int value)
	{
		// This shares the instance lock with IOWrite, so a keystroke is never copied into localBfr
		// while a reset write is copying it out.
		keyPressTime = System.currentTimeMillis();
		// special keys arrive as negative values and map to table entries 0x80 - 0x82
		if (value < 0)
		{
			// Only -1 to -3 are mapped. Any other negative value, or a value above 0xff, throws
			// ArrayIndexOutOfBoundsException at keyTable[value].
			switch (value)
				{
					case -3: value = 0x82;
						break;
					case -2: value = 0x81;
						break;
					case -1: value = 0x80;
						break;
					default:
						break;
				}
		}
		// copy to local buffer
		System.arraycopy(keyTable[value], 0, localBfr, 0, localBfr.length);
		keyAvailable = true;
	}
}
