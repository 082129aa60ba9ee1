package net.lornemex.processor;

import java.util.ArrayList;
import java.util.Iterator;

import net.lornemex.microprocessor.IBaseDevice;

/**
 * A class to emulate 256 I/O bytes
 * 
 */
class IOPorts implements IBaseDevice
{
	/**
	 * Constants to define the I/O space
	 */
	final int memorySize = 256;
	final int byteSize = 8;
	final int maxAddress = 255;
	/**
	 * The devices that read from the bus
	 */
	private ArrayList IORead;
	/**
	 * The devices that write to the bus
	 */
	private ArrayList IOWrite;
	/**
	 * An array to emulate the I/O
	 */
	private int[] io;
	/**
	 * Constructor for the IOPorts class
	 * 
	 * @see IOPorts
	 */
	IOPorts()
	{
		io = new int[memorySize];
		IORead = new ArrayList(5);
		IOWrite = new ArrayList(5);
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
	 * Read the I/O and return the value
	 * 
	 * @param address the address to read
	 */	
	public int IORead(int address)
	{
		// If there is any devices on the bus that want to read then tell them
		for (Iterator item = IORead.iterator(); item.hasNext();)
		{
			IBaseDevice device = (IBaseDevice) item.next();
			device.IORead(address);
		}
		// This is read only after every device has run, so a device can place its reply with
		// writeByteDirect and have it returned here. Every read device sees every address and must
		// filter for its own.
		return io[address];
	}
	/**
	 * Set the read type - ROM or RAM
	 * 
	 * In this case it doesn't actually do anything !
	 * 
	 * @param address the address low boundary  
	 * @param readOnly the ROM/RAM flag : True for ROM, False for RAM  
	 */
	public void setReadStatus(int address, boolean readOnly)
	{
		// as there is no ROM on I/O this actually doesn't do anything
	}	
	/**
	 * Method to write to the I/O space
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public void IOWrite(int address, int data)
	{
		// Addresses must be 0-255; larger values throw ArrayIndexOutOfBoundsException.
		io[address] = data;
		for (Iterator item = IOWrite.iterator(); item.hasNext();)
		{
			IBaseDevice device = (IBaseDevice) item.next();
			device.IOWrite(address, data);
		}
	}
	/**
	 * Write to the specified address without notifying the device list 
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public void writeByteDirect(int address, int data)
	{
		// This skips the device lists, so a device that places a reply does not trigger writes
		// back into itself.
		io[address] = data;
	}
	/**
	 * Reset the I/O space and remove all devices
	 */
	public void reset()
	{
		for (int i = 0; i < memorySize; i++)
		io[i] = 0;
		// The device lists are cleared too, so every device must be added again after reset.
		IORead = new ArrayList();
		IOWrite = new ArrayList();
		if (PropertyStatus.getInstance().getLogging()) System.out.println("IO space reset");
	}
	/**
	 * Add a device to the read and write list (as appropriate)
	 * 
	 * @param newDevice the new device to add to the I/O space
	 */
	public void addDevice(IBaseDevice newDevice)
	{
		if (newDevice.supportsIOReads()) IORead.add(newDevice);
		if (newDevice.supportsIOWrites()) IOWrite.add(newDevice);
	}	
}
