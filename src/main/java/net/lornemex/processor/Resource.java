package net.lornemex.processor;

import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

/**
 * This is a resource manager. It contains an easy method for getting
 * a property value for a key.
 */
public class Resource {
	private PropertyResourceBundle rb;
	private static Resource resource;
	
	private Resource() {
		try {
			// The file is looked up in the working directory, not on the classpath.
			String file = System.getProperty("user.dir") +
				"/NascomResource.properties";
			rb = new PropertyResourceBundle(new FileInputStream(file));
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Unable to locate the property file !");
			// Any failure to open or parse the file ends the JVM with status 0.
			System.exit(0);
		}
	}
	
	public static Resource getInstance() {
		if(resource == null) {
			resource = new Resource();
		}
		return resource;
	}
	
	public String getProperty(String name) {
		// getString throws MissingResourceException for an absent key; no default is returned.
		return rb.getString(name);
	}
}
