package net.lornemex.processor;

/**
 * Runnable that repaints the strip of the AVC drawing that one write to the
 * colour memory changed.
 */
public class PaintAVCData implements Runnable {

	private net.lornemex.processor.devices.AVCDrawing drawing;

	// X and Y coordinates and width of the strip
	private int x;

	private int y;

	private int width;

	/**
	 * setXY must be called before run, since drawing stays null until then.
	 */
	public PaintAVCData() {
	}

	public PaintAVCData(net.lornemex.processor.devices.AVCDrawing drawing,
			int x, int y, int width) {
		setXY(drawing, x, y, width);
	}

	/**
	 * Repaints the width by 1 pixel strip at (x, y).
	 */
	public void run() {
		// One pixel row high, because a single write changes only this strip.
		drawing.repaint(x, y, width, 1);
	}

	/**
	 * Set the drawing and the strip used by run().
	 * @param drawing
	 * @param x
	 * @param y
	 * @param width 8 pixels for a low resolution byte, 16 for high resolution
	 */
	public void setXY(net.lornemex.processor.devices.AVCDrawing drawing,
			int x, int y, int width) {
		this.drawing = drawing;
		this.x = x;
		this.y = y;
		this.width = width;
	}
}
