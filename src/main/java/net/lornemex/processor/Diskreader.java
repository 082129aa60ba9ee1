package net.lornemex.processor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import net.lornemex.processor.devices.ScreenFrame;

/**
 * A class that reads and writes the disk files of the Floppy Disk controller
 * 
 * A disk file holds image 0 then image 1, each of 80 tracks of 16 sectors
 * of 256 bytes, as raw bytes
 */
public class Diskreader
{
	/**
	 * The disk image sizes
	 */
	private static final int tracks = 80;
	private static final int sectors = 16;
	private static final int sectorSize = 256;
	/**
	 * The computers status Frame
	 */
	private ScreenFrame frame;
	/**
	 * The 2 disk images read
	 */
	private byte[][][] diskImage0;
	private byte[][][] diskImage1;

	/**
	 * Constructor for the Diskreader class
	 * 
	 * @param frame the computers status Frame, for error messages
	 */
	public Diskreader(ScreenFrame frame)
	{
		this.frame = frame;
		diskImage0 = new byte[tracks][sectors][sectorSize];
		diskImage1 = new byte[tracks][sectors][sectorSize];
		// Every byte starts as 0xff, so a drive whose file is missing or unreadable reads 0xff
		// throughout.
		for (int track = 0; track < tracks; track++)
			for (int sector = 0; sector < sectors; sector++)
				for (int position = 0; position < sectorSize; position++)
				{
					diskImage0[track][sector][position] = (byte) 0xff;
					diskImage1[track][sector][position] = (byte) 0xff;
				}
	}
	/**
	 * Method that reads both disk images from a disk file
	 * 
	 * The images stay blank if the file cannot be read
	 * 
	 * @param file the disk file to read
	 */
	public void diskDumpReader(File file)
	{
		// Both images share one buffer: 2 × 80 × 16 × 256 = 655360 bytes.
		byte[] data = new byte[2 * tracks * sectors * sectorSize];
		try
		{
			DataInputStream source = new DataInputStream(new FileInputStream(file));
			// readFully fails on a shorter file, so the images stay as they were; bytes past
			// 655360 are ignored.
			source.readFully(data);
			source.close();
		}
		catch (Exception e)
		{
			System.out.println("Unable to read disk " + e);
			JOptionPane.showMessageDialog(frame,
								"Unable to read the disk:\n" + file.getAbsolutePath(),
								"Load Disk",
								javax.swing.JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Sector s of track t of image i starts at ((i × 80 + t) × 16 + s) × 256, so image 1
		// starts at byte 327680.
		int position = 0;
		for (int image = 0; image < 2; image++)
			for (int track = 0; track < tracks; track++)
				for (int sector = 0; sector < sectors; sector++)
				{
					System.arraycopy(data, position,
						(image == 0 ? diskImage0 : diskImage1)[track][sector], 0, sectorSize);
					position += sectorSize;
				}
	}
	/**
	 * Method that returns disk image 0 (side 0)
	 */
	public byte[][][] getDiskImage0()
	{
		// The arrays themselves are returned, so changes the caller makes change this reader's
		// images.
		return diskImage0;
	}
	/**
	 * Method that returns disk image 1 (side 1)
	 */
	public byte[][][] getDiskImage1()
	{
		return diskImage1;
	}
	/**
	 * Method that writes both disk images to a disk file
	 * 
	 * @param image0 disk image 0 (side 0)
	 * @param image1 disk image 1 (side 1)
	 * @param fileName the filename to save the disk to
	 */
	public void dumpDiskToFile(byte[][][] image0, byte[][][] image1, String fileName)
	{
		try
		{
			// Written in the same order diskDumpReader reads, so a saved file loads back
			// unchanged.
			FileOutputStream sink = new FileOutputStream(fileName);
			for (int image = 0; image < 2; image++)
				for (int track = 0; track < tracks; track++)
					for (int sector = 0; sector < sectors; sector++)
						sink.write((image == 0 ? image0 : image1)[track][sector]);
			sink.close();
		}
		catch (Exception e)
		{
			System.out.println("Unable to write disk " + e);
			JOptionPane.showMessageDialog(frame,
								"Unable to write the disk:\n" + fileName,
								"Save Disk",
								javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
}
