package net.lornemex.processor;

/**
 * Runnable that pushes the AVC colour images to the drawing and repaints it.
 */
public class PaintAVCByte implements Runnable {

	private java.awt.Color[][]colourImageSmall;
	private java.awt.Color[][]colourImageLarge;
	private net.lornemex.processor.devices.AVCDrawing drawing;
	private boolean byteDrawMode;
	// Resolution of AVC.
	private boolean highResMode = false;
	// Mode reset request from AVC device 
	private boolean modeChange = false;
	private boolean selectHighRes = false;
	// X and Y coordinates for single byte write
	private int x;
	private int y;
	
	public PaintAVCByte(net.lornemex.processor.devices.AVCDrawing drawing) {
		this.drawing = drawing;
		// Byte write mode will be true after setXY() is called.
		byteDrawMode = false;
	}
	
	/**
	 * Mode changes take precedence over byte writes.
	 */
	public void run() {
		// Images are handed over on every run, before the mode or repaint decision, so either
		// branch paints from the latest arrays.
		drawing.setImageSmall(colourImageSmall);
		drawing.setImageLarge(colourImageLarge);
		if(modeChange) {
			modeChange = false;
			highResMode = selectHighRes;
			if(highResMode) {
				drawing.setHighResMode();
			} else {
				drawing.setLowResMode();
			}
		} else if(byteDrawMode){
			// Repaints only the 8-pixel by 1-row strip at the coordinates from setXY(); the flag
			// is then cleared so later runs fall back to a full repaint.
			drawing.repaint(x, y, 8, 1);
			byteDrawMode = false;
		} else {
			drawing.repaint();
		}
	}
		
	public void setXY(int x, int y) {
		// A byte write still pending means run() has not consumed the previous coordinates; they
		// are overwritten and only a message is printed.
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
