/*
 * Acts as an I/O-only device on the bus: memory accesses are refused or ignored, every port read
 * yields zero, and port writes are dropped after any logging.
 */
package net.lornemex.processor;

/**
 * Class implementing Z80 PIO hardware. Reads return 0 and accesses above
 * port 4 are logged.
 */
public class Pio implements net.lornemex.microprocessor.IBaseDevice {

	private static net.lornemex.microprocessor.IBaseDevice io;

	/**
	 * Storing into a static field means the most recently constructed Pio sets the ports object
	 * for every instance.
	 */
	Pio(IOPorts io) {
		Pio.io = io;
		reset();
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
		if (address > 4) {
			System.out.println("IO Read @ " + address);
		}
		return 0;
	}

	public void IOWrite(int address, int data) {
		if (address > 4) {
			System.out.println("IO Write @ " + address + " , Data : " + data);
		}
	}

	public void reset() {
	}
}
