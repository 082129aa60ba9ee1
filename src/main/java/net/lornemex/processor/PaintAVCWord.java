package net.lornemex.processor;

public class PaintAVCWord implements Runnable {
	
	private java.awt.Image image;
	
	private java.awt.Image smallImage;
	
	private java.awt.Image byteImage;

	private java.awt.Color[][]colourImageSmall;
	
	private java.awt.Color[][]colourImageLarge;

	private net.lornemex.processor.devices.AVCDrawing drawing;
	
	private boolean byteDrawMode;
	
	// Resolution of AVC.
	private boolean highResMode = false;
	
	// Mode reset request from AVC device 
	private boolean modeChange = false;
	
	private boolean selectHighRes = false;
	
	// X and Y coordinates for word write
	private int x;
	
	private int y;

	
	public PaintAVCWord(net.lornemex.processor.devices.AVCDrawing drawing) {
		this.drawing = drawing;
		// Byte write mode will be true after setXY() is called.
		byteDrawMode = false;
	}
	
	/**
	 * Mode changes take precedence over byte writes.
	 */
	public void run() {
		drawing.setImageSmall(colourImageSmall);
		drawing.setImageLarge(colourImageLarge);
		// A mode change leaves byteDrawMode set, so a pending word write is painted on the
		// following run.
		if(modeChange) {
			modeChange = false;
			highResMode = selectHighRes;
			if(highResMode) {
				drawing.setHighResMode();
			} else {
				drawing.setLowResMode();
			}
		} else if(byteDrawMode){
			// Word writes repaint a 16-pixel by 1-row strip, twice the width used by PaintAVCByte.
			drawing.repaint(x, y, 16, 1);
			byteDrawMode = false;
		} else {
			drawing.repaint();
		}
	}
		
	public void setXY(int x, int y) {
		// A pending word write is overwritten here and only a message is printed.
		if(byteDrawMode) {
			System.out.println("-- DRAWING DATA LOST --");
		}
		this.x = x;
		this.y = y;
		byteDrawMode = true;
	}
	
	/**
	 * Trigger a change to the resolution of the AVC device.
	 * @param highResMode
	 */
	public void resetMode(boolean highResMode) {
		modeChange = true;
		selectHighRes = highResMode;
	}
	
	public void setColourImageSmall(java.awt.Color[][]localColourImage) {
		colourImageSmall = localColourImage;
	}

	public void setColourImageLarge(java.awt.Color[][]localColourImage) {
		colourImageLarge = localColourImage;
	}

}
