package net.lornemex.processor.devices;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * This is a frame for the emulated video card display.
 *
 *@see AVCDrawing
 */
public class AVCFrame extends JFrame {
  /**
   * This field is never assigned in this class.
   */
  private JComponent drawing;
  /** Create a frame used to display
   * the Nascom II emulated screen.
   * @param title Title of the frame.
   */
  public AVCFrame(String title) {
    this.setTitle(title);
    // Closing this window does nothing, so the display can only go away with the program.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }
}
