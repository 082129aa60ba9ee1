package net.lornemex.microprocessor;

/**
 * The interface of a memory that a processor or a file reader can address
 * 
 */
public interface IMemory
{
	/**
	 * Read a byte from the specified address in memory
	 * 
	 * @param address the address to read
	 */
	public int readByte(int address);
	/**
	 * Write a byte to the specified address in memory
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public void writeByte(int address, int data);
	/**
	 * Write a byte to the specified address in memory, ignoring the ROM flags
	 * 
	 * @param address the address to write to
	 * @param data the data to write to the specified address
	 */
	public void writeByteDirect(int address, int data);
	/**
	 * Set the read type - ROM or RAM
	 * 
	 * @param address the address
	 * @param readOnly the ROM/RAM flag : True for ROM, False for RAM
	 */
	public void setReadStatus(int address, boolean readOnly);
}
