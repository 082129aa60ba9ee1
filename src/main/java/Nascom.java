import net.lornemex.processor.Computer;
import net.lornemex.processor.PropertyStatus;

/**
 * Main class for Nascom computer emulation. Class Nascom is initially called from
 * the command line.
 * The main class initializes the classes for emulation of the various components
 * of a Nascom computer.
 */

public class Nascom {

    /**
     * The Nascom class controls ordered set-up of the Nascom PC components.
     */

    public Nascom() {
        Computer computer = new Computer();
        computer.resetPC(0);
    } /* constructor Nascom */

    /**
     * The main program for the emulator. Prints a banner and calls the constructor.
     */

    public static void main(String args[]) {
        System.out.println("Nascom II Emulator - (c) 2002 Sam Carter");
        System.out.println("All rights reserved.");
        System.out.println("");

        // The logging setting is read from the shared PropertyStatus instance before and after the
        // run.
        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("Execution started");
        }

        // The instance is not kept; constructing it builds the machine and sets the program
        // counter to 0.
        new Nascom();

        if (PropertyStatus.getInstance().getLogging()) {
            System.out.println("Execution complete");
        }
    } /* method main */

} /* class Nascom */
