package net.lornemex.processor;

import net.lornemex.microprocessor.Z80;

/**
 * Class ExecuteZ80 runs the Z80 on a thread of its own. Computer starts a new
 * thread on it for each run: a single step, a run without end, or a run until
 * the program counter reaches an address.
 */

public class ExecuteZ80 implements Runnable {
    private     Z80             z80;
    private     int             mode;
    private     int             address;
    private     volatile boolean run = false;
    private     volatile int    runNumber = 0;
    private     volatile boolean nmiRequested = false;
    private     Object          executing = new Object();

    /**
     * The setRun method allows a run to go on, or stops it after the current
     * instruction.
     *
     * @param   run True to allow the processor to run, false to halt it.
     */

    public void setRun(boolean run) {
        this.run = run;
    } /* method setRun */

    /**
     * The setProcessor method sets up the next run. A thread of an earlier run
     * that is still going ends after its current instruction.
     *
     * @param   z80 The processor to run.
     * @param   mode 1 single step, 2 run continuously, 3 run until the address.
     * @param   address The address a mode 3 run stops at.
     */

    public void setProcessor(Z80 z80, int mode, int address) {
        this.z80 = z80;
        this.mode = mode;
        this.address = address;
        // A thread of an earlier run holds the old number, so the check in its loop ends it after
        // its current instruction.
        runNumber++;
    } /* method setProcessor */

    /**
     * The requestSingleStepNMI method asks for the NMI after the instruction
     * that follows the request, as the Nascom single step hardware does.
     */

    public void requestSingleStepNMI() {
        nmiRequested = true;
    } /* method requestSingleStepNMI */

    /**
     * The run method executes the run set up by setProcessor. One thread
     * executes the processor at a time.
     */

    public void run() {
        // Copied before waiting for the lock, so a later setProcessor does not change this run's
        // mode or stop address.
        int             myRun = runNumber;
        int             myMode = mode;
        int             myAddress = address;

        // Only one thread executes the processor at a time, and a new run waits until the old one
        // has ended.
        synchronized (executing) {
            try {
                // The condition is checked only after an instruction, so every mode executes at
                // least one. A mode 3 run that starts on its stop address goes on until it returns
                // there.
                do {
                    // A request made before this instruction is taken when it ends.
                    boolean takeNMI = nmiRequested;
                    // Clearing before execute keeps a request made during this instruction, such
                    // as by an OUT, for the next one.
                    nmiRequested = false;
                    z80.execute();
                    if (takeNMI) {
                        z80.nmi();
                    }
                } while (myMode != 1 && run && myRun == runNumber
                         && (myMode != 3 || z80.getProgramCounter() != myAddress));
            } catch (ComputerException e) {
                // A ComputerException ends the run, and only its message is printed.
                System.out.println(e.getMessage());
            }
        }
    } /* method run */

} /* class ExecuteZ80 */
