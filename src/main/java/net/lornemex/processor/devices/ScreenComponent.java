package net.lornemex.processor.devices;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * One character cell of the Nascom screen. It paints the image of the
 * character that the display last gave it.
 */
public class ScreenComponent extends JComponent {
  private Image image;

  /**
   * Construct a cell of the given size in pixels.
   * @param width width of the cell
   * @param height height of the cell
   */
  public ScreenComponent(int width, int height) {
    // frame.pack sizes the grid from this preferred size, 8 × 16 for each cell in Display.
    setPreferredSize(new Dimension(width, height));
  }

  /**
   * Set the image the cell paints; repaint() shows it.
   * @param image the character image
   */
  public void setImage(Image image) {
    this.image = image;
  }

  /**
   * Paint the character image.
   */
  public void paintComponent(Graphics g) {
    // With no image, nothing is painted at all.
    if (image != null) {
      // The image is drawn at its own size from the top left, and a larger one is clipped to the
      // cell.
      g.drawImage(image, 0, 0, this);
    }
  }
}
