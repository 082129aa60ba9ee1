/*
 * Paints an emulated video card screen from caller-supplied colour arrays indexed [row][column],
 * drawing one pixel per entry. The mode setters choose whether the low- or high-resolution array
 * is painted and how wide the painted area may be: 392 columns in low resolution and 784 in high,
 * with 256 rows in both. Painting is skipped until the low-resolution array has been set.
 */
package net.lornemex.processor.devices;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * <P>This handles the simulation of the Lucas Logic AVC card.</P>
 * <P>The display can be switched between low and high resolution modes.</P>
 */
public class AVCDrawing extends JComponent {
  private Color[][] colourImageSmall;
  private Color[][] colourImageLarge;
  private Color[][] colourImage;
  private boolean highResImage = false;

  /**
   * Exclusive bounds for painting, so the active array needs at least limitY rows of limitX
   * columns, or indexing it throws.
   */
  private int limitX = 392;
  private int limitY  = 256;
  private int startX;
  private int startY;
  private int sizeX;
  private int sizeY;
  private int endX;
  private int endY;

  /**
   * Construct a instance of the Video Card.
   */
  public AVCDrawing() {
    this.setBackground(Color.red);
  }
  /**
   * 
   * @param colourImage low resolution image
   */
  public void setImageSmall(Color[][] colourImage) {
    colourImageSmall = colourImage;
  }
  public void setImageLarge(Color[][] colourImage) {
    colourImageLarge = colourImage;
  }
  public void setHighResMode() {
    highResImage = true;
    limitX = 784;
    limitY = 256;
  }
  public void setLowResMode() {
    highResImage = false;
    limitX = 392;
    limitY = 256;
  }

  /**
   * Paint the screen
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // This check covers the low-resolution array in both modes.
    if (colourImageSmall == null) {
      System.out.println("Paint rejected - null");
      return;
    }
    Rectangle r = g.getClipBounds();
    startX = (int) r.getX();
    startY = (int) r.getY();
    sizeX = (int) r.getWidth();
    sizeY = (int) r.getHeight();
    endX = startX + sizeX;
    endY = startY + sizeY;

    // Clips the repaint area to the screen size. For example, a clip at x=300 with width 200 gives
    // endX 500, which is cut to 392 in low resolution.
    if (endX > limitX) {
      endX = limitX;
    }
    if (endY > limitY) {
      endY = limitY;
    }
    if (highResImage) {
      colourImage = colourImageLarge;
    } else {
      colourImage = colourImageSmall;
    }
    for (int row = startY; row < endY; row++) {
      for (int column = startX; column < endX; column++) {
        g.setColor(colourImage[row][column]);
        // A line with equal end points fills a single pixel.
        g.drawLine(column, row, column, row);
      }
    }
  }
}
