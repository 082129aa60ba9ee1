package net.lornemex.processor.devices;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exit the program when the window is closed.
 *
 */
public class WindowHandler extends WindowAdapter  {
  public WindowHandler() {
    super();
  }
  /**
   * Closing the window ends the whole program at once.
   */
  public void windowClosing(WindowEvent e) {
    System.exit(0);
  }
}
