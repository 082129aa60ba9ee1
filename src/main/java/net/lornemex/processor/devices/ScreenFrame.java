package net.lornemex.processor.devices;

import java.awt.AWTEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * Creates a menu so that the computer can be halted, restarted, evaluated
 * and have its memory contents dumped out.
 * Memory can also be loaded up.
 */

public class ScreenFrame extends JFrame {
  JMenuBar menuBar;

  JMenu menu;
  JMenuItem loadFileROM;
  JMenuItem loadFileRAM;
  JMenuItem saveFile;

  JMenuItem Performance;
  JMenuItem disk;
  JMenuItem exit;
  JMenuItem disk0;
  JMenuItem disk1;
  JMenuItem disk2;
  JMenuItem disk3;

  JMenuItem diskLoad0;
  JMenuItem diskLoad1;
  JMenuItem diskLoad2;
  JMenuItem diskLoad3;

  JCheckBoxMenuItem MHz2;
  JCheckBoxMenuItem MHz4;
  JCheckBoxMenuItem MHzMax;

  JMenuItem run;
  JMenuItem runUntil;
  JMenuItem singleStep;
  JMenuItem halt;
  JMenuItem reset;
  JMenuItem restart;
  JMenuItem nmi;
  JMenuItem information;
  JMenuItem about;

  /** Create a frame with menu-driven options
   * @param title Title for the frame
   * @param gui Helper class specifying what to do when the menu selections are used
   */
  public ScreenFrame(String title,
                     GUIListener gui) {

    // The listener is linked to this frame first so its handlers can reach the menu items this
    // constructor creates.
    gui.setFrame(this);
/* Set up a menubar with a File menu item */
    menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);

    menu = new JMenu("File");
    menuBar.add(menu);

    loadFileRAM = new JMenuItem("Load File (RAM)");
    loadFileRAM.addActionListener(gui);
    menu.add(loadFileRAM);

    loadFileROM = new JMenuItem("Load File (ROM)");
    loadFileROM.addActionListener(gui);
    menu.add(loadFileROM);

    saveFile = new JMenuItem("Save Memory Image");
    saveFile.addActionListener(gui);
    menu.add(saveFile);

    menu.addSeparator();
    exit = new JMenuItem("Exit");
    exit.addActionListener(gui);
    menu.add(exit);

// New menu item for execution
    menu = new JMenu("Execute");
    menuBar.add(menu);

    run = new JMenuItem("Run");
    run.addActionListener(gui);
    menu.add(run);

    // Run Until starts disabled until Halt enables it.
    runUntil = new JMenuItem("Run Until");
    runUntil.setEnabled(false);
    runUntil.addActionListener(gui);
    menu.add(runUntil);

    singleStep = new JMenuItem("Single Step");
    singleStep.addActionListener(gui);
    menu.add(singleStep);

    halt = new JMenuItem("Halt");
    halt.addActionListener(gui);

    // Halt starts disabled because the machine is not running at start-up.
    halt.setEnabled(false);
    menu.add(halt);

    reset = new JMenuItem("Reset");
    reset.addActionListener(gui);
    menu.add(reset);

    restart = new JMenuItem("Restart");
    restart.addActionListener(gui);
    menu.add(restart);

    nmi = new JMenuItem("NMI");
    nmi.addActionListener(gui);
    menu.add(nmi);

// New menu item for performance
    menu = new JMenu("Performance");
    menuBar.add(menu);

    MHz2 = new JCheckBoxMenuItem("2 MHz");
    MHz2.addActionListener(gui);
    menu.add(MHz2);

    MHz4 = new JCheckBoxMenuItem("4 MHz");
    MHz4.addActionListener(gui);
    menu.add(MHz4);
    // 4 MHz starts ticked; the set*MHz() methods keep only one speed ticked.
    MHz4.setState(true);

    MHzMax = new JCheckBoxMenuItem("Maximum");
    MHzMax.addActionListener(gui);
    menu.add(MHzMax);

// New disk menu item
    menu = new JMenu("Load Disk");
    menuBar.add(menu);

    diskLoad0 = new JMenuItem("Load Disk 0");
    diskLoad0.addActionListener(gui);
    menu.add(diskLoad0);

    diskLoad1 = new JMenuItem("Load Disk 1");
    diskLoad1.addActionListener(gui);
    menu.add(diskLoad1);

    diskLoad2 = new JMenuItem("Load Disk 2");
    diskLoad2.addActionListener(gui);
    menu.add(diskLoad2);

    diskLoad3 = new JMenuItem("Load Disk 3");
    diskLoad3.addActionListener(gui);
    menu.add(diskLoad3);

    menu = new JMenu("Save Disk");
    menuBar.add(menu);

    disk0 = new JMenuItem("Save Disk 0");
    disk0.addActionListener(gui);
    menu.add(disk0);

    disk1 = new JMenuItem("Save Disk 1");
    disk1.addActionListener(gui);
    menu.add(disk1);

    disk2 = new JMenuItem("Save Disk 2");
    disk2.addActionListener(gui);
    menu.add(disk2);

    disk3 = new JMenuItem("Save Disk 3");
    disk3.addActionListener(gui);
    menu.add(disk3);

// New menu item for help
    menu = new JMenu("Help");
    menuBar.add(menu);

    information = new JMenuItem("Information");
    information.addActionListener(gui);
    menu.add(information);
    about = new JMenuItem("About");
    about.addActionListener(gui);
    menu.add(about);

    setTitle(title);
    // This frame is disposed on close; exiting is left to a window listener.
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    /* Enable key, window and action events */
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
  }

  /** Set the 'ROMLoad' menu item state. */
  public void setLoadFileROM(boolean state) {
    loadFileROM.setEnabled(state);
  }
  /** Set the 'LoadFile' menu item state. */

  public void setLoadFileRAM(boolean state) {
    loadFileRAM.setEnabled(state);
  }
  /** Set the 'SaveFile' menu item state. */
  public void setSaveFile(boolean state) {
    saveFile.setEnabled(state);
  }

  /** Set the 'Exit' menu item state. */
  public void setExit(boolean state) {
    exit.setEnabled(state);
  }
  /** Set the '2MHz' menu item state. */
  public void set2MHz(boolean state) {
    MHz2.setEnabled(state);
  }
  /** Tick the '2MHz' menu item and untick the others. */
  public void set2MHz() {
    MHz2.setState(true);
    MHz4.setState(false);
    MHzMax.setState(false);
  }
  /** Set the '4MHz' menu item state. */
  public void set4MHz(boolean state) {
    MHz4.setEnabled(state);
  }
  /** Tick the '4MHz' menu item and untick the others. */
  public void set4MHz() {
    MHz2.setState(false);
    MHz4.setState(true);
    MHzMax.setState(false);
  }
  /** Set the 'Maximum speed' menu item state. */
  public void setMHzMax(boolean state) {
    MHzMax.setEnabled(state);
  }
  /** Tick the 'Maximum speed' menu item and untick the others. */
  public void setMHzMax() {
    MHz2.setState(false);
    MHz4.setState(false);
    MHzMax.setState(true);
  }


  /** Set the 'Run' menu item state. */
  public void setRun(boolean state) {
    run.setEnabled(state);
  }
  /** Set the 'Run Until' menu item state. */
  public void setRunUntil(boolean state) {
    runUntil.setEnabled(state);
  }
  /** Set the 'SingleStep' menu item state. */
  public void setSingleStep(boolean state) {
    singleStep.setEnabled(state);
  }
  /** Set the 'Halt' menu item state. */
  public void setHalt(boolean state) {
    halt.setEnabled(state);
  }
  /** Set the 'Reset' menu item state. */
  public void setReset(boolean state) {
    reset.setEnabled(state);
  }
  /** Set the 'Restart' menu item state. */
  public void setRestart(boolean state) {
    restart.setEnabled(state);
  }

  /** Set the 'Disk 0' menu item state. */
  public void setDisk0(boolean state) {
    disk0.setEnabled(state);
  }

  /** Set the 'Disk 1' menu item state. */
  public void setDisk1(boolean state) {
    disk1.setEnabled(state);
  }
  /** Set the 'Disk 2' menu item state. */
  public void setDisk2(boolean state) {
    disk2.setEnabled(state);
  }
  /** Set the 'Disk 3' menu item state. */
  public void setDisk3(boolean state) {
    disk3.setEnabled(state);
  }

  /** Set the 'Disk Load 0' menu item state. */
  public void setDiskLoad0(boolean state) {
    diskLoad0.setEnabled(state);
  }

  /** Set the 'Disk Load 1' menu item state. */
  public void setDiskLoad1(boolean state) {
    diskLoad1.setEnabled(state);
  }
  /** Set The 'Disk Load 2' menu item state. */
  public void setDiskLoad2(boolean state) {
    diskLoad2.setEnabled(state);
  }
  /** Set the 'Disk Load 3' menu item state. */
  public void setDiskLoad3(boolean state) {
    diskLoad3.setEnabled(state);
  }
}
