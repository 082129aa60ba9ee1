package net.lornemex.processor;

public class PaintCell implements Runnable {

	private java.awt.Image icon;

	private net.lornemex.processor.devices.ScreenComponent sc;

	/**
	 * setParameters() must be called before the first run, since sc starts out null.
	 */
	public void run() {
		sc.setImage(icon);
		sc.repaint();
	}

	/**
	 * Set the component and image used by run().
	 * @param sc
	 * @param icon
	 */
	public void setParameters(net.lornemex.processor.devices.ScreenComponent sc,
			java.awt.Image icon) {
		this.sc = sc;
		this.icon = icon;
	}
}
