/*
 * Emulates a serial port wired to a cassette tape. Writes to port 0 switch the tape on and off,
 * port 1 moves data bytes to and from files, and reads of port 2 report status. Read results are
 * not returned but pushed into the shared IOPorts with writeByteDirect, so IORead always returns
 * 0.
 */
package net.lornemex.processor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.lornemex.microprocessor.IBaseDevice;

public class Uart implements IBaseDevice {
	private static IOPorts io;

	private boolean tapeOn = false;

	private boolean readMode = false;

	private boolean writeMode = false;

	File readFile;

	File writeFile;

	FileInputStream inputStream;

	FileOutputStream outputStream;

	private int lastByteRead;

	Uart(IOPorts io) {
		// Tape recorder emulated with read.cas and write.cas files
		try {
			readFile = new File("read.cas");
			inputStream = new FileInputStream(readFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			writeFile = new File("write.cas");
			// Opening write.cas with FileOutputStream truncates any existing file, so each new
			// Uart starts an empty recording.
			outputStream = new FileOutputStream(writeFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uart.io = io;
		reset();
	}

	// Close the tape files when this object is collected
	protected void finalize() {
		System.out.println("Closing write.cas file");
		try {
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean supportsMemoryReads() {
		return false;
	}

	public boolean supportsMemoryWrites() {
		return false;
	}

	public boolean supportsIOReads() {
		return true;
	}

	public boolean supportsIOWrites() {
		return true;
	}

	public int memoryRead(int address) {
		return 0;
	}

	public void memoryWrite(int address, int data) {
	}

	public int IORead(int address) {
		if (address == 1) {
			try {
				if (tapeOn) {
					// At the end of read.cas, read returns -1, and that value is passed on to port
					// 1.
					lastByteRead = inputStream.read();
					io.writeByteDirect(1, lastByteRead);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (address == 2) {
			// Bit 0x40 is always set. Bit 0x80 is added when the tape is on and read.cas has bytes
			// left, giving 0xC0.
			int controlByte = 0x40;
			try {
				if (tapeOn && (inputStream.available() > 0)) {
					controlByte = controlByte | 0x80;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			io.writeByteDirect(2, controlByte);
		}
		return 0;
	}

	public void IOWrite(int address, int data) {
		if (address == 0) {
			// Bit 0x10 of the control byte starts the tape; clearing it also clears both modes.
			if ((data & 0x10) != 0) {
				tapeOn = true;
			} else {
				tapeOn = false;
				readMode = false;
				writeMode = false;
			}
		} else if (address == 1) {
			if (tapeOn) {
				if (!writeMode) {
					writeMode = true;
				}
				// write to tape
				try {
					outputStream.write(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void reset() {
	}

}
