/*
 * Holds 4096 bytes of character generator data, filled from characterrom.nas by DataFileReader
 * when the object is constructed or reset, and read back byte by byte or as little-endian words.
 */
package net.lornemex.processor;

import java.io.File;

import net.lornemex.microprocessor.IMemory;

class VideoROM implements IMemory {

	final int memorySize = 4096;

	final int maxAddress = memorySize - 1;

	// Character generator data
	private int[] memory = new int[memorySize];

	// The address of each memory location will be flagged as read-only or not
	private boolean[] rom = new boolean[memorySize];

	public VideoROM() {
		reset();
	}

	public int readByte(int address) {
		return memory[address];
	}

	public int readWord(int address) {
		// + binds tighter than &, so the high byte comes from (address + 1) & 4095; reading a word
		// at 4095 wraps and takes its high byte from 0.
		return readByte(address) + readByte(address + 1 & maxAddress) * 256;
	}

	public void writeByte(int address, int data) {
		memory[address] = data;
	}

	public final void setReadStatus(int address, boolean readOnly) {
		rom[address] = readOnly;
	}

	public void writeByteDirect(int address, int data) {
		writeByte(address, data);
	}

	/**
	 * Stores the low byte at address and the remaining bits at the next address, wrapping 4095 to
	 * 0 as readWord does.
	 */
	public void writeWord(int address, int data) {
		writeByte(address, data & 0xff);
		address = address + 1 & maxAddress;
		data = data >>> 8;
		writeByte(address, data);
	}

	public void reset() {
		if (PropertyStatus.getInstance().getLogging()) {
			System.out.println("Loading video ROM");
			System.out.println(new File("characterrom.nas").getAbsolutePath());
		}
		DataFileReader reader = new DataFileReader(
				new File("characterrom.nas"), true);
		reader.readFile(this);
		if (PropertyStatus.getInstance().getLogging()) {
			System.out.println("Video ROM loaded");
		}
	}

	public void writeWordDirect(int address, int data) {
	}

	public int readWordDirect(int address) {
		return -1;
	}

	public void dumpCell(int character) {
		// Each character occupies 16 consecutive bytes, one per printed row, so character 2 spans
		// bytes 32 to 47. Bit 7 of each byte is printed first, as the leftmost dot.
		int base = character * 16;
		char zero = ' ';
		char one = '*';
		System.out.println("Character : " + character);
		for (int i = 0; i < 16; i++) {
			int bitMask = 128;
			int charValue = memory[base + i];
			System.out.print("[");
			for (int bit = 0; bit < 8; bit++) {
				if ((bitMask & charValue) == 0) {
					System.out.print(zero);
				} else {
					System.out.print(one);
				}
				bitMask = bitMask >>> 1;
			}
			System.out.println("]");
		}
		System.out.println();
	}
}
