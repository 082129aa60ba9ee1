/*
 * Turns AWT key events into integer codes passed to Keyboard.setKeyStroke. Keys that produce no
 * character get fixed codes: tab 0 and the arrows 17 to 20. Modifiers get negative codes and set a
 * flag that the matching release clears. Every release also calls resetBuffer, so a stroke lasts
 * only while its key is held.
 */
package net.lornemex.processor.devices;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import net.lornemex.processor.Keyboard;

/**
 * Handle the keyboard of a machine implementing the NascomII keyboard interface
 *
 */
public class KeyboardHandler implements KeyListener {
  private Keyboard keyboard;
  private boolean shiftKey  = false;
  private boolean controlKey = false;
  private boolean graphicKey = false;
  private final static int ASCII_POUND = 0x23;

  public KeyboardHandler(Keyboard keyboard) {
    this.keyboard = keyboard;
  }

  public void keyTyped(KeyEvent e) {
    // The return value is discarded, so typed events send nothing. All translation happens in
    // keyPressed.
    e.getKeyCode();
  }

  public void keyPressed(KeyEvent e) {
    int keyValue = e.getKeyChar();

    // A key with no character, such as an arrow or a modifier, keeps its raw value unless a case
    // below matches it.
    if (KeyEvent.CHAR_UNDEFINED == keyValue) {
      // Keys that do not produce a character
      switch(e.getKeyCode()) {
      case KeyEvent.VK_TAB:
          keyValue = 0;
          break;
      case KeyEvent.VK_LEFT:
          keyValue = 17;
          break;
      case KeyEvent.VK_RIGHT:
          keyValue = 18;
          break;
      case KeyEvent.VK_UP:
          keyValue = 19;
          break;
      case KeyEvent.VK_DOWN:
          keyValue = 20;
          break;
      // Negative codes -1, -2 and -3 mark AltGr, Shift and Control. They pass the 127 check
      // unchanged.
      case KeyEvent.VK_ALT_GRAPH: // AltGr acts as the graphic key
          keyValue = -1;
          graphicKey = true;
          break;
      case KeyEvent.VK_SHIFT:
          keyValue = -2;
          shiftKey = true;
          break;
      case KeyEvent.VK_CONTROL:
          keyValue = -3;
          controlKey = true;
          break;
      default:
        break;
      }
    } else { // Converting certain ascii chars
      switch(e.getKeyChar()) {
      // VK_ENTER equals the newline character 10, so it is compared with the key character. Enter
      // sends carriage return 13, but with Control held the 10 is sent unchanged.
      case KeyEvent.VK_ENTER:
          if (!controlKey) {
            keyValue = 13;
          }
          break;
      // 163 is the pound sign in Unicode. It becomes 0x23 here, before the 7-bit check below would
      // turn it into 0.
      case 163:
          keyValue = ASCII_POUND;
          break;
      default:
        break;
      }
    }
    // For example, é (233) is sent as 0.
    if (keyValue > 127) {
      keyValue = 0; // Characters beyond 7-bit ASCII are sent as 0
    }
    keyboard.setKeyStroke(keyValue);
  }

  public void keyReleased(KeyEvent e) {
    // Resetting first means any release, a modifier included, clears the pending stroke.
    keyboard.resetBuffer();
    int keyValue = e.getKeyCode();
    switch(keyValue) {
    case KeyEvent.VK_SHIFT:
        shiftKey = false;
        break;
    case KeyEvent.VK_CONTROL:
        controlKey = false;
        break;
    case KeyEvent.VK_ALT_GRAPH:
        graphicKey = false;
        break;
    default:
      break;
    }
  }
}
