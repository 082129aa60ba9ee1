package net.lornemex.microprocessor;

/**
 * The interface of a device attached to the processor's I/O bus
 * 
 */
public interface IBaseDevice
{
	/**
	 * Does the device want to see reads of the I/O ports ?
	 * 
	 * @return true if the device is told of every I/O read
	 */
	public boolean supportsIOReads();
	/**
	 * Does the device want to see writes to the I/O ports ?
	 * 
	 * @return true if the device is told of every I/O write
	 */
	public boolean supportsIOWrites();
	/**
	 * Read the I/O port at the specified address
	 * 
	 * @param address the port address to read
	 */
	public int IORead(int address);
	/**
	 * Write to the I/O port at the specified address
	 * 
	 * @param address the port address to write to
	 * @param data the data to write to the specified address
	 */
	public void IOWrite(int address, int data);
}
