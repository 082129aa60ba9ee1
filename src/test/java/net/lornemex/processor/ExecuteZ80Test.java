package net.lornemex.processor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.lornemex.microprocessor.Z80;

/**
 * Run, Single Step, Run Until, Halt and the NMI, through Computer.
 */
public class ExecuteZ80Test {

    private int pc() throws Exception {
        return ((Z80) Machine.part("z80")).getProgramCounter();
    }

    /** Run Until stops at its address with the memory the program wrote. */
    @Test
    public void runUntilStopsAtTheAddress() throws Exception {
        // LD A,42H; LD (1100H),A; INC A; JR -3 (back to the INC A)
        Machine.load(0x1000, 0x3e, 0x42, 0x32, 0x00, 0x11, 0x3c, 0x18, 0xfd);
        Machine.get().resetPC(0x1000);
        // The run stops once the PC reaches the INC A, before it executes, so the loop is never
        // entered.
        Machine.get().runUntil(0x1005);
        Machine.join();
        assertEquals(0x1005, pc());
        assertEquals(0x42, ((Memory64k) Machine.part("ram")).readByte(0x1100));
    }

    /** Single Step moves the program counter by exactly one instruction. */
    @Test
    public void singleStepExecutesOneInstruction() throws Exception {
        // LD HL,1234H; NOP
        Machine.load(0x1000, 0x21, 0x34, 0x12, 0x00);
        Machine.get().resetPC(0x1000);
        Machine.get().singleStep();
        Machine.join();
        // LD HL,nn is 3 bytes long.
        assertEquals(0x1003, pc());
    }

    /** Halt stops a program that runs forever. */
    @Test
    public void haltStopsARun() throws Exception {
        // JR -2
        Machine.load(0x1000, 0x18, 0xfe);
        Machine.get().resetPC(0x1000);
        Machine.get().forever();
        // JR -2 jumps to itself, so the PC is 0x1000 whenever Halt catches it.
        Thread.sleep(100);
        Machine.get().halt();
        Machine.join();
        assertEquals(0x1000, pc());
    }

    /** A write of bit 3 to port 0 takes the NMI one instruction later. */
    @Test
    public void portZeroBitThreeTakesTheNMI() throws Exception {
        // LD SP,1800H; LD A,08H; OUT (0),A; NOP; NOP
        Machine.load(0x1000, 0x31, 0x00, 0x18, 0x3e, 0x08, 0xd3, 0x00, 0x00, 0x00);
        Machine.get().resetPC(0x1000);
        // LD SP, LD A and OUT are 3, 2 and 2 bytes, ending at 0x1007.
        for (int step = 0; step < 3; step++) {
            Machine.get().singleStep();
            Machine.join();
        }
        assertEquals(0x1007, pc());
        // The NOP runs, then the NMI pushes 0x1008 and jumps to 0x0066.
        Machine.get().singleStep();
        Machine.join();
        assertEquals(0x0066, pc());
        Memory64k ram = (Memory64k) Machine.part("ram");
        // SP was 0x1800, so the push put the low byte at 0x17FE and the high byte at 0x17FF.
        assertEquals(0x1008, ram.readByte(0x17fe) + 256 * ram.readByte(0x17ff));
    }
}
