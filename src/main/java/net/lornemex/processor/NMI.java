package net.lornemex.processor;

import net.lornemex.microprocessor.IBaseDevice;

/**
 * The NMI I/O port
 * 
 * 
 */
public class NMI implements IBaseDevice
{
	/**
	 * An instance of this computer so we can do an NMI pulse !
	 */
	private Computer computer;
	/**
	 * The NMI I/O flag mask
	 */
	private static final int NMIFlag = 0x08;		// for reference sake this is Bit 3
	/**
	 * Constructor for the NMI class
	 */
	public NMI(Computer computer)
	{
		this.computer = computer;
		reset();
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
		// Returning false keeps this device out of the IOPorts read list.
		return false;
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
	public int memoryRead(int address)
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
	 * See IBaseDevice.java
	 */
	public int IORead(int address)
	{
		return 0;	// read not supported !
	}
	/**
	 * See IBaseDevice.java
	 */
	public void IOWrite(int address, int data)
	{
		// Port 0 is also the keyboard port, and IOPorts sends every write to both devices. A write
		// of 0x0a both resets the keyboard position and requests an NMI.
		if (address == 0)	// if address 0 then its the NMI port !
		{
			if ((data & NMIFlag) != 0)
			{
				if (PropertyStatus.getInstance().getLogging()) System.out.println("NMI requested");
				// Every write with bit 3 set requests an NMI, not only a change of that bit.
				computer.setNMI();
			}
		}
	}
	/**
	 * Resets the NMI class 
	 */
	public void reset()
	{
		if (PropertyStatus.getInstance().getLogging()) System.out.println("NMI Reset");
	}
}
