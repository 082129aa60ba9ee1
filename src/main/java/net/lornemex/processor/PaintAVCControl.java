package net.lornemex.processor;

public class PaintAVCControl implements Runnable {

	/**
	 * These fields are static, so all instances share the same images, drawing and current
	 * resolution; the last constructor call decides the drawing.
	 */
	private static java.awt.Color[][] colourImageSmall;

	private static java.awt.Color[][] colourImageLarge;

	private static net.lornemex.processor.devices.AVCDrawing drawing;

	// Resolution of AVC.
	private static boolean highResMode = false;

	// Mode reset request from AVC device
	private boolean modeChange = false;

	private boolean selectHighRes = false;

	public PaintAVCControl(net.lornemex.processor.devices.AVCDrawing drawing) {
		PaintAVCControl.drawing = drawing;
	}

	/**
	 * A pending mode change is only applied when the requested resolution
	 * differs from the current one; otherwise the drawing is repainted.
	 */
	public void run() {
		drawing.setImageSmall(colourImageSmall);
		drawing.setImageLarge(colourImageLarge);
		// A request for the resolution already in use leaves modeChange set, so run() keeps taking
		// the repaint branch until a different resolution is requested.
		if (modeChange && (selectHighRes != highResMode)) {
			modeChange = false;
			highResMode = selectHighRes;
			if (highResMode) {
				drawing.setHighResMode();
			} else {
				drawing.setLowResMode();
			}
		} else {
			drawing.repaint();
		}
	}

	/**
	 * Trigger a change to the resolution of the AVC device.
	 * 
	 * @param highResMode
	 */
	public void resetMode(boolean highResMode) {
		modeChange = true;
		selectHighRes = highResMode;
	}

	public void setColourImageSmall(java.awt.Color[][] localColourImage) {
		colourImageSmall = localColourImage;
	}

	public void setColourImageLarge(java.awt.Color[][] localColourImage) {
		colourImageLarge = localColourImage;
	}

}
