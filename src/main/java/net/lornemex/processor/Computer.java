package net.lornemex.processor;

import net.lornemex.microprocessor.Z80;
import net.lornemex.processor.devices.GUIListener;
import net.lornemex.processor.devices.ScreenFrame;

/**
 * Class Computer sets up the Nascom computer structure and creates all executing
 * the emulation. The Computer class creates the instances of the Nascom components
 * and sets up the relationships between them. The Computer class sets the run
 * threads that the Nascom Z80 uses and creates the various frames for the Nascom
 * screens.
 */

public class Computer {
    private     Z80                 z80;
    private     Memory64k           ram;
    private     IOPorts             io;
    private     VideoROM            videoROM;
    private     Keyboard            keyboard;
    private     Uart                uart;
    private     Pio                 pio;
    private     NMI                 nmi;
    private     AVC                 avc;
    private     FDC                 fdc;
    private     ExecuteZ80          executeZ80;
    private     GUIListener         guiListener;
    private     RegisterFrame       registerFrame;
    private     Display             display;
    private     Thread              z80Thread;

    /**
     * Class Computer is called to create all the components of th Nascom.
     *
     */

    public  Computer() {
        guiListener = new GUIListener();
        guiListener.setComputer(this);

        /* Main memory */

        ram = new Memory64k();

        /* IO bus */

        io = new IOPorts();

        /* Z80 processor */

        z80 = new Z80(ram, io);

        /* The Video ROM contains the display characters */

        videoROM = new VideoROM();

        /* The Display and keyboard, together with their associated windows */

        keyboard = new Keyboard(io);

        /* Attach the keyboard, uart, pio, display and colour card */

        uart = new Uart(io);
        pio = new Pio(io);

        // The display is created before the AVC, and both exist before memory is wired to them,
        // because ram.setDisplay and ram.setAVC need instances.
        display = new Display(keyboard, videoROM, guiListener,this, z80);
        avc = new AVC(io, this);
        fdc = new FDC(io);
        nmi = new NMI(this);

        /* Connect devices to each other and to the display screen
         * The input and output routines must know how to write to the output
         * screen.
         */

        ScreenFrame frame = display.getScreenFrame();
        ram.setProcessor(z80);
        ram.setDisplay(display);
        ram.setAVC(avc);
        ram.setFrame(frame);
        fdc.setFrame(frame);
        guiListener.setFDC(fdc);

        /* Initialize the Nascom RAM with the ROM image */

        ram.loadROM("Nassys3.nas", true);

        /* Attach the devices to the IO bus */

        io.addDevice(keyboard);
        io.addDevice(uart);
        io.addDevice(pio);
        io.addDevice(nmi);
        io.addDevice(avc);
        io.addDevice(fdc);

        /* ExecuteZ80 is run on its own thread and is the mechanism to
         * execute the emulator
         */

        executeZ80 = new ExecuteZ80();

        /* Create the registerFrame for the various Z80 register displays  */

        registerFrame = new RegisterFrame();

    } /* constructor Computer */

    /**
     * The singleStep method is run when the user ask to run one instruction of
     * Z80 code.
     */

    public final void singleStep () {
        executeZ80.setRun(true);
        // The second argument picks the run mode: 1 is a single step, 2 runs continuously, and 3
        // runs to the given address.
        executeZ80.setProcessor(z80, 1, 0);
        // Each run starts a new thread on the same ExecuteZ80 object; the earlier thread is not
        // joined.
        z80Thread = new Thread(executeZ80);
        z80Thread.start();
    } /* method singleStep */

    /**
     * The forever method is run when the user selects to run completely.
     */

    public final void forever () {
        executeZ80.setRun(true);
        executeZ80.setProcessor(z80, 2, 0);
        z80Thread = new Thread(executeZ80);
        z80Thread.start();
        registerFrame.showRegisters(z80);
    } /* method forever */

    /**
     * The runUntil method is run when the user ask to run to a breakpoint.
     */

    public final void runUntil (int address) {
        executeZ80.setRun(true);
        executeZ80.setProcessor(z80, 3, address);
        z80Thread = new Thread(executeZ80);
        z80Thread.start();
    } /* method runUntil */

    /**
     * The halt method is run to stop the processor working.
     */

    public final void halt () {
        // This only clears the run flag; the Z80 thread stops whenever it next checks that flag.
        executeZ80.setRun(false);
        registerFrame.showRegisters(z80);
    } /* method halt */

    /**
     * The yield method is run to stop the processor until the enxt time-slice.
     */

    public final void yield () {
        Thread.yield();
    } /* method yield */

    /** User has requested to reset the program counter */

    public void resetPC (int pc) {
        z80.setProgramCounter(pc);
    } /* resetPC() method */

    /**
     * The reset method is run when the user asks to reset the Nascom because
     * they wish to run a new machine code program.
     */

    public void reset() {
        PropertyStatus status = PropertyStatus.getInstance();
        status.reset();
        keyboard.reset();
        z80.reset();
        registerFrame.showRegisters(z80);
    } /* method reset */

    /**
     * The loadFile method is run when the user ask to load a new machine code file
     * into the Nascom.
     *
     * @param   fileName The name of the file to be loaded.
     * @param   readOnly A boolean flag to say if the file is to be readonly.
     */

    public void loadFile(String fileName, boolean readOnly) {
        ram.loadROM(fileName, readOnly);
    } /* method loadFile */

    /**
     * The dumpMemory method is run to read the memory of the emulated computer into a
     * disk file.
     *
     * @param   fileName The name of the file to write the memory image to.
     */

    public void dumpMemory(String fileName) {
        ram.dumpMemory(fileName);
    } /* method dumpMemory */

    /**
     * Set an NMI in the processor
     */

    public void setNMI () {
        executeZ80.requestSingleStepNMI();
    } /* method setNMI */

    /**
      * The set2MHz method is run to set the Z80 to run at 2 MHz.
      */

    public void set2MHz () {
        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("2 MHz");
        }
        z80.setMHz(2);
    } /* method set2MHz */

    /**
     * The set4MHz method is run to set the Z80 to run at 4 MHz.
     */

    public void set4MHz () {
        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("4 MHz");
        }
        z80.setMHz(4);
    } /* method set4MHz */

    /**
     * The setMHzMax method is run to set the Z80 to run as fast as possible.
     */

    public void setMHzMax () {
        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("Max MHz");
        }
        // Zero means the speed is not limited.
        z80.setMHz(0);
    } /* method setMHzMax */

} /* class Computer */
