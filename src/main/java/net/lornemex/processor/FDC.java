package net.lornemex.processor;

import java.io.File;

import net.lornemex.microprocessor.IBaseDevice;
import net.lornemex.processor.devices.ScreenFrame;

/**
 * The Floppy Disk controller
 * 
 */
public class FDC implements IBaseDevice
{	
	/**
	 * The port addresses
	 */
	private static final int statusPort = 0xe0;
	/**
	 * Shares 0xe0 with statusPort: IORead sends this address to the status register and IOWrite
	 * sends it to the command register.
	 */
	private static final int commandPort = 0xe0;
	private static final int trackPort = 0xe1;
	private static final int sectorPort = 0xe2;
	private static final int dataPort = 0xe3;
	private static final int drivePort = 0xe4;
	/**
	 * This port is read-only: IOWrite has no case for it.
	 */
	private static final int intrqPort = 0xe5;
	/**
	 *  The In/Out registers
	 */
	private int statusRegister;
	private int commandRegister;
	private int trackRegister;
	private int sectorRegister;
	private int dataRegister;
	private int driveRegister;
	private int intrqRegister;
	/**
	 * The status register bit definitions
	 */
	private static final int NOTREADY = 0x80;
	private static final int WRITEPROTECT = 0x40;
	private static final int HEAD = 0x20;
	private static final int SEEKERROR = 0x10;
	private static final int CRCERROR = 0x08;
	private static final int TRACK0 = 0x04;
	private static final int INDEX = 0x02;
	private static final int BUSY = 0x01;
	/**
	 * The intrqRegister bit definition
	 */
	private static final int headBit = 0x80;
	/**
	 * The maximum track number allowed
	 */
	private static final int maxTrack = 76;
	/**
	 * The enclosing computers Input/Output port class
	 */
	private IOPorts io;
	/**
	 * A instance of the Utility class
	 */
	private Utility util;
	/**
	 * The Diskreader instance which is loaded with H89 diskdumps
	 */
	private Diskreader diskReader;
	/**
	 * A bufferPosition of -1 means no data transfer is running; otherwise it indexes the next byte
	 * to read from outputBuffer or to write into the sector.
	 */
	private int[] outputBuffer;
	private int bufferPosition;
	/**
	 * The 2 disk images
	 */
	private byte[][][] disk0; 
	private byte[][][] disk1; 
	/**
	 * The currently selected disk image
	 */
	private byte[][][] selectedDisk;
	/**
	 * The faked other images for other drives !
	 */
	private byte[][][] disk2;
	private byte[][][] disk3;
	private byte[][][] disk4;
	private byte[][][] disk5;
	private byte[][][] disk6;
	private byte[][][] disk7;
	/**
	 * The computers status Frame
	 */
	private ScreenFrame frame;
	/**
	 * The card controller variables
	 */
	private int track;
	private int sector;
	private int side;
	private boolean stepIn;
	private boolean runMotor;
	private boolean highDensity;
	private boolean multiple;
	
	/**
	 * Constructor for the FDC class
	 * 
	 * @param io the computers IO port class
	 */
	public FDC(IOPorts io)
	{
		// allocate the disk images
		disk0 = new byte[80][16][256];
		disk1 = new byte[80][16][256];
		disk2 = new byte[80][16][256];
		disk3 = new byte[80][16][256];
		disk4 = new byte[80][16][256];
		disk5 = new byte[80][16][256];
		disk6 = new byte[80][16][256];
		disk7 = new byte[80][16][256];
		// initialise defaults
		this.io = io;
		util = new Utility();
		statusRegister = 0;
		trackRegister = 0;
		sectorRegister = 1;
		dataRegister = 0;
		driveRegister = 0;
		intrqRegister = 0;
		track = 0;
		sector = 1;
		side = 0;
		stepIn = true;
		runMotor = false;
		highDensity = true;
		multiple = false;
		bufferPosition = -1;
		// initialise memory disks
		resetMemoryDisk(disk0);
		resetMemoryDisk(disk1);
		resetMemoryDisk(disk2);
		resetMemoryDisk(disk3);
		resetMemoryDisk(disk4);
		resetMemoryDisk(disk5);
		resetMemoryDisk(disk6);
		resetMemoryDisk(disk7);
		// now pull in blank disks
		// frame is still null here, since only setFrame assigns it.
		diskReader = new Diskreader(frame);
		diskReader.diskDumpReader(new File("blank.dsk"));
		// Each dump yields two images, and writeDrive treats them as side 0 and side 1 of one
		// drive: disk0/disk1 are drive 0, disk2/disk3 are drive 1, and so on.
		disk0 = diskReader.getDiskImage0();
		disk1 = diskReader.getDiskImage1();
		selectedDisk = disk0;
		
		diskReader = new Diskreader(frame);
		diskReader.diskDumpReader(new File("blank.dsk"));
		disk2 = diskReader.getDiskImage0();
		disk3 = diskReader.getDiskImage1();
	
		diskReader = new Diskreader(frame);
		diskReader.diskDumpReader(new File("blank.dsk"));
		disk4 = diskReader.getDiskImage0();
		disk5 = diskReader.getDiskImage1();
		
		diskReader = new Diskreader(frame);
		diskReader.diskDumpReader(new File("blank.dsk"));
		disk6 = diskReader.getDiskImage0();
		disk7 = diskReader.getDiskImage1();
	}
	
	/**
	 * Method which sets the specified Frame to the controller
	 * 
	 * @param frame the computers status Frame
	 */
	public void setFrame(ScreenFrame frame)
	{
		this.frame = frame;
	}
	
	/**
	 * See IBaseDevice.java
	 */	
	public boolean supportsMemoryReads()
	{
		return false;
	}
	/**
	 * See IBaseDevice.java
	 */	
	public boolean supportsMemoryWrites()
	{
		return false;	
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
	public final int memoryRead(int address)
	{
		return 0;
	}
	/**
	 * See IBaseDevice.java
	 */
	public void memoryWrite(int address, int data)
	{
	}
	/**
	 * Method that resets the Disks to blank
	 * 
	 * @param diskImage the disk to reset
	 */
	private void resetMemoryDisk(byte[][][] diskImage)
	{
		// Sizes are taken from the first track and sector, so the image must be rectangular.
		for (int track = 0; track < diskImage.length; track++)
			for (int sector = 0; sector < diskImage[0].length; sector++)
				for (int position = 0; position < diskImage[0][0].length; position++)
				diskImage[track][sector][position] = (byte) 0xff;
	}
	/**
	 * See IBaseDevice.java
	 */
	public int IORead(int address)
	{
		// The value reaches the CPU through writeByteDirect into IOPorts, which returns its own
		// array entry after calling every device, so this return value does not reach the port.
		switch (address)
		{
			case statusPort:
				this.readStatus();
				break;
			case trackPort:
				this.readTrack();
				break;
			case sectorPort:
				this.readSector();
				break;
			case dataPort:
				this.readData();
				break;
			case drivePort:
				this.readDrive();
				break;
			case intrqPort:
				this.readIntrq();
				break;
			default:
				break;
		}
		return 0;
	}
	/**
	 * Method that returns the Status Register contents
	 */
	private void readStatus()
	{
		io.writeByteDirect(statusPort, statusRegister);
	}
	/**
	 * Method that returns the Track Register contents
	 */
	private void readTrack()
	{
		io.writeByteDirect(trackPort, trackRegister);
	}
	/**
	 * Method that returns the Sector Register contents
	 */
	private void readSector()
	{
		io.writeByteDirect(sectorPort, sectorRegister);
	}
	/**
	 * Method that returns the Drive Register contents
	 */
	private void readDrive()
	{
		io.writeByteDirect(drivePort, driveRegister);
	}
	/**
	 * Method that returns the next Data Register byte
	 *
	 * When the buffer is emptied (ready for next command) the 
	 * status register is updated accordingly
	 */
	private void readData()
	{
		// With no transfer running (bufferPosition -1), this repeats the last data byte. After the
		// final byte the status is cleared and intrqRegister is set to 1.
		if (-1 != bufferPosition)
		{
			dataRegister = outputBuffer[bufferPosition++];
			if (bufferPosition == outputBuffer.length)
			{
				bufferPosition = -1;
				statusRegister = 0;
				intrqRegister = 1;
			}
		}
		io.writeByteDirect(dataPort, dataRegister);
	}
	/**
	 * Method that returns the Interrupt Register contents
	 */
	private void readIntrq()
	{
		io.writeByteDirect(intrqPort, intrqRegister);
	}
	/**
	 * See IBaseDevice.java
	 */
	public void IOWrite(int address, int data)
	{
		switch (address)
		{
			case commandPort:
				this.writeCommand(data);
				break;
			case trackPort:
				this.writeTrack(data);
				break;
			case sectorPort:
				this.writeSector(data);
				break;
			case dataPort:
				this.writeData(data);
				break;
			case drivePort:
				this.writeDrive(data);
				break;
			default:
				break;
		}
	}
	/**
	 * Method to write the Command Register with the specified data
	 * 
	 * The command hi bits define which command is to be called
	 * 
	 * @param data the data to write to the Command Register
	 */
	private void writeCommand(int data)
	{		
		commandRegister = data;
		// The top three bits select the command and the lower bits are flags; e.g. 0x10 marks a
		// seek in restoreSeek and stops readAddressInt from starting a transfer.
		switch (commandRegister & 0xe0)
		{
			case 0x00:
				this.restoreSeek();
				break;
			case 0x20:
				this.step();
				break;
			case 0x40:
				this.stepIn();
				break;
			case 0x60:
				this.stepOut();
				break;
			case 0x80:
				this.readSectorCMD();
				break;
			case 0xa0:
				this.writeSectorCMD();
				break;
			case 0xc0:
				this.readAddressInt();
				break;
			case 0xe0:
				this.readWriteTrack();
				break;
			default:
				break;
		}
	}
	/**
	 * Method that re-Seeks or restores to track zero
	 *
	 */
	private void restoreSeek()
	{
		// Bit 0x10 chooses seek over restore. A seek takes its target track from dataRegister, so
		// that value must be written to dataPort before the command.
		if ((commandRegister & 0x10) == 0)
		{
			// restore
			track = 0;
			trackRegister = 0;
			if ((commandRegister & 0x08) == 0)
				statusRegister = TRACK0;
			else
				statusRegister = TRACK0 | HEAD;
		}
		else
		{
			// seek
			track = dataRegister;
			trackRegister = dataRegister;
			if ((commandRegister & 0x08) == 0)
				statusRegister = 0;
			else
				statusRegister = HEAD;
			if (track == 0)
				statusRegister |= TRACK0;
		}
	}
	/**
	 * Method that increments the track by 1
	 * 
	 * The track does not increment past 77
	 * 
	 */
	private void stepIn()
	{
		// The test is track <= 76, so track can reach 77 and stops there; the 80-track arrays hold
		// that index.
		if (track <= maxTrack) track++;
		stepIn = true;
		trackRegister = track;
		statusRegister = HEAD;
	}
	/**
	 * Method that decrements the track by 1
	 * 
	 */
	private void stepOut()
	{
		if (track > 0) track--;
		stepIn = false;
		trackRegister = track;
		if (track == 0)
			statusRegister = TRACK0;
		else
			statusRegister = 0;
		statusRegister |= HEAD;
	}
	/** Method that steps the track
	 * 
	 * This method references the stepIn Boolean
	 */
	private void step()
	{
		if (stepIn && track <= maxTrack) track++;
		else if (track > 0) track--;
		trackRegister = track;
		if (track == 0)
			statusRegister = TRACK0;
		else
			statusRegister = 0;
		statusRegister |= HEAD;
	}
	/**
	 * Method that reads the specified sector into a buffer
	 * 
	 * The buffer is used when the Data Register is read 256 times
	 * 
	 * Note the conversion required to turn the signed bytes into
	 * unsigned integers !
	 */
	private void readSectorCMD()
	{
		// The sector register is 1-based, so sectors 1-16 map to indices 0-15. A sector of 0 or
		// above 16, or a track above 79, throws ArrayIndexOutOfBoundsException.
		int length = selectedDisk[track][sector - 1].length;
		// allocate our filler buffer
		outputBuffer = new int[length];
		// get the sector into out buffer array
		for (int position = 0; position < length; position++)
		{
			// Java bytes are signed: 0xE5 reads as -27 and becomes 229 after adding 256.
			int value = selectedDisk[track][sector - 1][position];
			if (value < 0)
				value = value + 256;
			outputBuffer[position] = value;
		}
		bufferPosition = 0;
		// BUSY is ORed in, keeping the TRACK0 and HEAD bits left by the last positioning command.
		// intrqRegister holds headBit until the last byte is read.
		statusRegister |= BUSY;
		intrqRegister = headBit;		
	}
	/**
	 * Method that sets up the data buffer ready for intercepting incoming data
	 * 
	 * This method sets up a flag so that when the Data Register is written to, it writes 
	 * into the selected buffer
	 */
	private void writeSectorCMD()
	{
		// No buffer is filled here; writeData stores each byte straight into the selected image,
		// starting at offset 0.
		bufferPosition = 0;
		statusRegister |= BUSY;
		intrqRegister = headBit;		
	}
	/**
	 * Method that reads the address from the Track and Sector Registers and passes them 
	 * into a buffer
	 *
	 * The buffer is used when the Data Register is read 6 times
	 */
	private void readAddressInt()
	{
		// Only the single-read form fills the six ID bytes. With bit 0x10 set, no transfer
		// starts and a running one keeps its buffer.
		if ((commandRegister & 0x10) == 0)		// read Id field once (not multiple)
		{
			outputBuffer = new int[6];
			bufferPosition = 0;
			statusRegister |= BUSY;
			intrqRegister = headBit;		
			outputBuffer[0] = track;		// Track Address
			outputBuffer[1] = side;			// Side
			outputBuffer[2] = sector;		// Sector Address
			outputBuffer[3] = 0xff;			// Length of data block code
			outputBuffer[4] = 0;			// CRC 1
			outputBuffer[5] = 0;			// CRC 2
		}
	}
	/**
	 * Placeholder for the read/write track command
	 */
	private void readWriteTrack()
	{
		// read/write track is not implemented
		if ((commandRegister & 0x10) == 0)	// read track
		{
		}
	}
	/**
	 * Method that writes the contents of the Track Register
	 * 
	 * @param data the data to write to the Track Register
	 */
	private void writeTrack(int data)
	{
		// Only the register changes; the head position in track, and so TRACK0, stays as it was.
		trackRegister = data;
		if (track == 0)
			statusRegister = TRACK0;
		else
			statusRegister = 0;
		statusRegister |= HEAD;
	}
	/**
	 * Method that writes the contents of the Sector Register
	 * 
	 * @param data the data to write to the Sector Register
	 */
	private void writeSector(int data)
	{
		sectorRegister = data;
		sector = data;
	}
	/**
	 * Method that writes the contents of the Data Register into the currently selected buffer
	 * 
	 * When the buffer is filled (determined via its length), the status register is updated
	 * accordingly
	 * 
	 * That is the buffer is overwritten by the data !
	 * 
	 * @param data the data to write to the Data Register
	 */
	private void writeData(int data)
	{
		dataRegister = data;
		if (-1 != bufferPosition)
		{
			// Bytes land in the image at once, so a partly written sector stays changed. The
			// transfer ends after selectedDisk[0][0].length bytes, which is 256 for the images
			// allocated here.
			selectedDisk[track][sector - 1][bufferPosition++] = (byte) data;
			if (bufferPosition == selectedDisk[0][0].length)
			{
				bufferPosition = -1;
				statusRegister = 0;
				intrqRegister = 1;
			}
		}
	}
	/**
	 * Method that selects the proper Disk for the Drive Register in question
	 * 
	 * @param data the data to write to the Drive Register
	 */
	private void writeDrive(int data)
	{
		driveRegister = data;
		// Bits 0-3 pick one drive and bit 4 picks the side; e.g. 0x12 selects drive 1 side 1,
		// which is disk3. Zero drive bits, or more than one, keep the previous disk.
		switch (data & 0x1f)
		{
			case 0x01:
				selectedDisk = disk0;
				break;
			case 0x02:
				selectedDisk = disk2;
				break;
			case 0x04:
				selectedDisk = disk4;
				break;
			case 0x08:
				selectedDisk = disk6;
				break;
			case 0x11:
				selectedDisk = disk1;
				break;
			case 0x12:
				selectedDisk = disk3;
				break;
			case 0x14:
				selectedDisk = disk5;
				break;
			case 0x18:
				selectedDisk = disk7;
				break;
			default:
				System.out.println("Illegal drive selection");
				break;
		}
		// side is reported by readAddressInt, and it follows bit 4 even when the drive bits were
		// invalid.
		if ((data & 0x10) == 0)
			side = 0;
		else
			side = 1;
		if ((data & 0x20) == 0)
			runMotor = false;
		else
			runMotor = true;
		if ((data & 0x40) == 0)
			highDensity = false;
		else
			highDensity = true;
		
	}
	/**
	 * Method that save a disk to file
	 * 
	 * Note the lack of true floppy details
	 * 
	 * @param drive the disk drive number (0 to 3)
	 * @param fileName the filename to save the disk to
	 *
	 */
	public void saveDisk(int drive, String fileName)
	{
		 // Drive numbers outside 0-3 are ignored. The dump uses whichever Diskreader was created
		 // last.
		 switch (drive)
		{
			case 0:
				diskReader.dumpDiskToFile(disk0, disk1, fileName);
				break;
			case 1:
				diskReader.dumpDiskToFile(disk2, disk3, fileName);
				break;
			case 2:
				diskReader.dumpDiskToFile(disk4, disk5, fileName);
				break;
			case 3:
				diskReader.dumpDiskToFile(disk6, disk7, fileName);
				break;
		}
	}
	/**
	 * Method that loads a disk into the specified drive
	 * 
	 * Note the lack of true floppy details
	 * 
	 * @param drive the disk drive number (0 to 3)
	 * @param file the file to load from
	 */
	public void loadDisk(int drive, File file)
	{
		// The arrays are replaced outright, and a selected image is replaced by its new one. A
		// drive outside 0-3 still reads the file but discards the images.
		diskReader = new Diskreader(frame);
		diskReader.diskDumpReader(file);
		switch (drive)
		{
			case 0:
				if (selectedDisk == disk0) selectedDisk = diskReader.getDiskImage0();
				if (selectedDisk == disk1) selectedDisk = diskReader.getDiskImage1();
				disk0 = diskReader.getDiskImage0();
				disk1 = diskReader.getDiskImage1();
				break;
			case 1:
				if (selectedDisk == disk2) selectedDisk = diskReader.getDiskImage0();
				if (selectedDisk == disk3) selectedDisk = diskReader.getDiskImage1();
				disk2 = diskReader.getDiskImage0();
				disk3 = diskReader.getDiskImage1();
				break;
			case 2:
				if (selectedDisk == disk4) selectedDisk = diskReader.getDiskImage0();
				if (selectedDisk == disk5) selectedDisk = diskReader.getDiskImage1();
				disk4 = diskReader.getDiskImage0();
				disk5 = diskReader.getDiskImage1();
				break;
			case 3:
				if (selectedDisk == disk6) selectedDisk = diskReader.getDiskImage0();
				if (selectedDisk == disk7) selectedDisk = diskReader.getDiskImage1();
				disk6 = diskReader.getDiskImage0();
				disk7 = diskReader.getDiskImage1();
				break;
		}		
	}
}
