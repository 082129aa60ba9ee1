/*
 * Holds device settings that are loaded lazily. The first getInstance call builds the single
 * object and runs reset, which reads four keys from the Resource properties, so the field
 * initialisers are overwritten before any getter returns.
 */
package net.lornemex.processor;

/**
 * This singleton is used to store system wide properties related to connected
 * devices, read once from the resource file.
 */
public class PropertyStatus {
	private static PropertyStatus status = null;

	private boolean romWarning = false;

	private boolean multiprocessor = false;

	private int keyTime = 100;

	private boolean logging = true;

	private PropertyStatus() {
	}

	public static PropertyStatus getInstance() {
		if(status == null) {
			status = new PropertyStatus();
			status.reset();
		}
		return status;
	}

	public void reset() {
		// compareTo returns 0 only for an exact match, so only the string "1" enables a flag; "01"
		// or "1 " leave it false.
		if (Resource.getInstance().getProperty("MULTIPROCESSOR").compareTo("1") == 0) {
			multiprocessor = true;
		} else {
			multiprocessor = false;
		}
		if (Resource.getInstance().getProperty("ROM_WARNING").compareTo("1") == 0) {
			romWarning = true;
		} else {
			romWarning = false;
		}
		// A KEY_TIME value that is not a plain integer makes parseInt throw NumberFormatException.
		keyTime = Integer.parseInt(Resource.getInstance().getProperty("KEY_TIME"));
		if (Resource.getInstance().getProperty("LOGGING").compareTo("1") == 0) {
			logging = true;
		} else {
			logging = false;
		}
	}

	public boolean getMultiprocessor() {
		return multiprocessor;
	}

	public boolean getROMWarning() {
		return romWarning;
	}

	public int getKeyTime() {
		return keyTime;
	}

	public boolean getLogging() {
		return logging;
	}
}
