package net.lornemex.processor;

import java.io.File;

import net.lornemex.microprocessor.IMemory;
import net.lornemex.microprocessor.Z80;
import net.lornemex.processor.devices.ScreenFrame;

/**
 * A class that implements a 64K memory emulator 
 * 
 * 
 */
class Memory64k implements IMemory
{
	/**
	 * Constants to define the memory space
	 */
	protected final int memorySize = 65536;
	protected final int maxAddress = 65535;
	/**
	 * An array to emulate the Memory map
	 */
	private int[] memory;
	/**
	 * Array array indicating the areas of RAM which are either RAM or ROM
	 * false for RAM, true for ROM
	 */
	private boolean[] rom;
	/**
	 * ROM warning variable (set at startup)
	 */
	private boolean warning;
	/**
	 * An instance of the Display class
	 */
	private Display display;
	/**
	 * An instance of the AVC class
	 */
	private AVC avc;
	/**
	 * A class pointer to the enclosing Computer's Z80 class
	 */	
	private Z80 z80;
	/**
	 * A reference to the main frame
	 */
	private ScreenFrame frame;
	/**
	 * An instance of the Utility class
	 */
	Utility util;

	/**
	 * Constructor for a 64k Memory class (i.e. 64K x 8)
	 * 
	 */
	public Memory64k()
	{
		memory = new int[memorySize];
		rom = new boolean[memorySize];
		// The property is read once, so changing it later has no effect on this instance.
		warning = PropertyStatus.getInstance().getROMWarning();
		// initialise the memory !
		this.reset();
	}
	/**
	 * Method to set the ScreenFrame
	 * 
	 * @param frame the ScreenFrame to use 
	 */
	public void setFrame(ScreenFrame frame)
	{
		this.frame = frame;
	}
	/**
	 * Method to set the Z80 Class
	 *
	 * The processor is used to report the program counter in ROM write warnings
	 * 
	 * @param z80 the processor to use 
	 */
	protected void setProcessor(Z80 z80)
	{
		this.z80 = z80;
	}
	/**
	 * Method to set the AVC Class
	 * 
	 * The AVC decides whether its own memory is used in the 0x8000 page
	 * 
	 * @param avc the AVC to use 
	 */
	protected void setAVC(AVC avc)
	{
		this.avc = avc;
	}
	/**
	 * Method to set the Display class
	 * 
	 * The Display class is notified of writes to page 0
	 * 
	 * @param display the Display to use 
	 */
	protected void setDisplay(Display display)
	{
		this.display = display;
	}
	/**
	 * Load a ROM to the memory class 
	 * 
	 * @param fileName the filename to read from
	 * @param readOnly the read type : true is ROM, false is RAM
	 */
	protected void loadROM(String fileName, boolean readOnly)
	{
		if (PropertyStatus.getInstance().getLogging()) System.out.println("Loading File : " + fileName);
		DataFileReader reader = new DataFileReader(new File(fileName),readOnly);
		reader.setFrame(frame);
		reader.readFile(this);
		if (PropertyStatus.getInstance().getLogging()) System.out.println("File Loaded");
	}
	/**
	 * Method that saves the memory contents to a file
	 * 
	 * @param fileName the filename to save to
	 */
	protected void dumpMemory(String fileName)
	{
		if (PropertyStatus.getInstance().getLogging()) System.out.println("Saving File : " + fileName);
		DataFileWriter writer = new DataFileWriter(fileName);
		writer.setFrame(frame);
		writer.dumpMemory(this);
		if (PropertyStatus.getInstance().getLogging()) System.out.println("File Saved");
	}
	/**
	 * Read a byte from the specified address in memory
	 * 
	 * The address page decides whether the AVC memory is read
	 * 
	 * @param address the address to read
	 */
	public final int readByte(int address)
	{
		// The top two address bits pick a 16K page. All four values have cases, so default is
		// never reached for addresses 0-0xffff.
		switch (address & 0xc000)
		{
			case 0x0000:	// page 0
				return memory[address];
			case 0x4000:	// page 1
				return memory[address];
			case 0x8000:	// page 2 - AVC memory or RAM
				// setAVC must run before any access to 0x8000-0xbfff, or avc is null.
				if (avc.AVCMemorySelected())
				{
					return avc.memoryRead(address);
				}
				else
				{
					return memory[address];
				}
			case 0xc000:	// page 3
				return memory[address];
			default:
				return 0x76;
		}
	}
	/**
	 * Read a byte from the specified address
	 * 
	 * @param address the address to read
	 */
	public final int readByteDirect(int address)
	{
		// This bypasses AVC paging and always reads the main array.
		return memory[address];
	}
	/**
	 * Read a word (2 bytes) from the specified address
	 * 
	 * The address is incremented allowing for the 64k boundary
	 * 
	 * @param address the address to read
	 */
	public final int readWord(int address)
	{
		// The word is little-endian: the low byte is at address and the high byte at address + 1,
		// with 0xffff wrapping to 0x0000.
		return readByte(address) + (readByte((address + 0x0001) & 0xffff) * 256);
	}
	/**
	 * Read a word (2 bytes) from the specified address directly from memory
	 * 
	 * @param address the address to read
	 */
	public final int readWordDirect(int address)
	{
		return readByteDirect(address) + (readByteDirect((address + 0x0001) & 0xffff) * 256);
	}
	/**
	 * Write a byte to the specified address in memory
	 * 
	 * NOTE : if the address is marked as ROM then we don't write
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public final void writeByte(int address, int data)
	{
		// The ROM flag is checked before paging, so a ROM-marked address in page 2 also blocks
		// writes to AVC memory. Warnings need z80 to be set through setProcessor.
		if (rom[address])
		{
			if (warning) System.out.println("Attempt to write to ROM at " + util.getWord(address) + "H" + ", @ " + 
									util.getWord(z80.getProgramCounter()));
		}
		else
		{
			switch (address & 0xc000)
			{
				case 0x0000:	// page 0
					memory[address] = data;
					// setDisplay must run before any page 0 write. The display sees each byte
					// after it is stored.
					display.writeByte(address, data);
					break;
				case 0x4000:	// page 1
					memory[address] = data;
					break;
				case 0x8000:	// page 2 - AVC memory or RAM
					if (avc.AVCMemorySelected())
					{
						avc.memoryWrite(address, data);
					}
					else
					{
						memory[address] = data;
					}
					break;
				case 0xc000:	// page 3
					memory[address] = data;
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Write a byte to the specified address in memory, ignoring the ROM flags
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public final void writeByteDirect(int address, int data)
	{
		// There is no ROM check, no display update and no AVC paging here.
		memory[address] = data;
	}
	/**
	 * Set the read type - ROM or RAM writable
	 * 
	 * @param address the address 
	 * @param readOnly the ROM/RAM flag : True for ROM, False for RAM
	 */
	public final void setReadStatus(int address, boolean readOnly)
	{
		rom[address] = readOnly;
	}
	/**
	 * Writes a word (2 bytes) to the specified address
	 * 
	 * The address is incremented allowing for the 64k boundary
	 * 
	 * @param address the address
	 * @param data the data to write to the address	
	 */
	public final void writeWord(int address, int data)
	{
		// Each byte is checked for ROM on its own, so a word that crosses a ROM boundary writes
		// only its RAM half. 0x1234 stores 0x34, then 0x12; data must fit in 16 bits, because >>>
		// 8 keeps any higher bits.
		writeByte(address, data & 0x00ff);
		address = (address + 0x0001) & 0xffff;
		data = data >>> 8;
		writeByte(address, data);
	}
	/**
	 * Writes a word (2 bytes) to the specified address, ignoring the ROM flags
	 *  
	 * The address is incremented allowing for the 64k boundary
	 * 
	 * @param address the address
	 * @param data the data to write to the address	
	 */
	public final void writeWordDirect(int address, int data)
	{
		writeByteDirect(address, data & 0x00ff);
		address = (address + 0x0001) & 0xffff;
		data = data >>> 8;
		writeByteDirect(address, data);
	}
	/**
	 * Reset the entire memory space to zero and MAKE ALL ADDRESSES READ/WRITE
	 * 
	 */
	public void reset()
	{
		for (int i = 0; i < memorySize; i++)
		{
			memory[i] = 0;
			// ROM flags are cleared too, so ROM areas must be marked again after reset.
			rom[i] = false;
		}
		// util is created here, so the constructor's call to reset makes sure it exists before any
		// ROM warning.
		util = new Utility();
		if (PropertyStatus.getInstance().getLogging()) System.out.println("Memory space reset");
	}
}
