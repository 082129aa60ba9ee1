package net.lornemex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.lornemex.microprocessor.IBaseDevice;
import net.lornemex.microprocessor.Z80;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the Z80 core, joined to Memory64k and IOPorts as Computer joins them. Every expected
 * value is worked out from the Zilog Z80 CPU User Manual. Flags are compared under 0xD7, as bits
 * 3 and 5 are not modelled: S 80, Z 40, H 10, P/V 04, N 02, C 01.
 */
public class Z80Test
{
	/** The flag each pair of conditions tests: NZ/Z, NC/C, PO/PE, P/M. */
	private static final int[] COND_FLAG = {0x40, 0x01, 0x04, 0x80};

	private Memory64k ram;
	private IOPorts io;
	private Z80 z80;
	/** Port traffic seen by the test device: "<pp " for a read, "pp:dd " for a write. */
	private StringBuffer log = new StringBuffer();
	/** The value the test device places in a port that is read. */
	private int reply;

	@Before
	public void setUp() throws ComputerException
	{
		ram = new Memory64k();
		io = new IOPorts();
		io.addDevice(new IBaseDevice()
		{
			public boolean supportsIOReads() { return true; }
			public boolean supportsIOWrites() { return true; }
			public int IORead(int port)
			{
				log.append("<" + Integer.toHexString(port) + " ");
				// The reply is stored in the port as well as returned, so the CPU sees the same
				// value whichever of the two it takes.
				io.writeByteDirect(port, reply);
				return reply;
			}
			public void IOWrite(int port, int data)
			{
				log.append(Integer.toHexString(port) + ":" + Integer.toHexString(data) + " ");
			}
		});
		z80 = new Z80(ram, io);
		z80.setMHz(0);
		// Every test starts with SP at 7000h. The checks that SP is back at 7000h, and the reads
		// of pushed words at 6FFEh, depend on this.
		run(0x31, 0x00, 0x70);	// LD SP,7000h
	}

	private void load(int address, int... bytes)
	{
		for (int i = 0; i < bytes.length; i++) ram.writeByteDirect(address + i, bytes[i]);
	}

	/** Loads the bytes at 4000h and executes from there until PC reaches their end. */
	private void run(int... bytes) throws ComputerException
	{
		load(0x4000, bytes);
		z80.setProgramCounter(0x4000);
		// The check comes before each step, so a jump, RET or JP (HL) straight to the end address
		// ends the run and skips any bytes left before it. cond, testJumps and testIndexRegisters
		// use this. A program that never reaches the end fails on the step limit instead of
		// looping.
		for (int steps = 0; z80.getProgramCounter() != 0x4000 + bytes.length; steps++)
		{
			assertTrue("step limit, PC " + Integer.toHexString(z80.getProgramCounter()), steps < 10000);
			z80.execute();
		}
	}

	private int reg(String name)
	{
		return z80.getRegisterValue(name);
	}

	private int flags()
	{
		return reg("F") & 0xD7;
	}

	private static int[] join(int[] a, int[] b)
	{
		int[] c = new int[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * Runs rows {A, F, B = (HL), A after, F after, (HL) after, opcode...} with HL = 5000h, and
	 * checks A, F under mask and (HL).
	 */
	private void table(int[][] rows, int mask) throws ComputerException
	{
		for (int i = 0; i < rows.length; i++)
		{
			// A and F reach the CPU only through PUSH BC; POP AF. B is then reloaded with the (HL)
			// value, so ops on B and on (HL) see the same operand.
			int[] r = rows[i];
			// Opcode bytes start at index 6, and a row may add a prefix or an immediate.
			int[] op = new int[r.length - 6];
			System.arraycopy(r, 6, op, 0, op.length);
			// LD BC,AF; PUSH BC; POP AF; LD HL,5000h; LD B,b; LD (HL),B; opcode
			run(join(new int[] {0x01, r[1], r[0], 0xC5, 0xF1, 0x21, 0x00, 0x50, 0x06, r[2], 0x70}, op));
			String m = "row " + i + " op " + Integer.toHexString(r[6]) + " ";
			assertEquals(m + "A", r[3], reg("A"));
			// The mask is applied to both sides, so a row may list any value in the bits it does
			// not test.
			assertEquals(m + "F", r[4] & mask, reg("F") & mask);
			assertEquals(m + "(HL)", r[5], ram.readByte(0x5000));
		}
	}

	/** Sets F, E = 0, runs the tail from 4007h and returns E. */
	private int cond(int f, int... tail) throws ComputerException
	{
		// The preamble is seven bytes, so the tail starts at 4007h. E stays 0 unless the tail's LD
		// E,1 runs.
		run(join(new int[] {0x01, f, 0x00, 0xC5, 0xF1, 0x1E, 0x00}, tail));
		return reg("DE") & 0xFF;
	}

	/** LD of registers, immediates, (HL), (BC), (nn), 16-bit (nn) forms, SP, PUSH and POP. */
	@Test
	public void testLoads() throws ComputerException
	{
		// LD C,L below makes BC 503Ch, so 99h in A shows LD A,(BC) used the new C.
		ram.writeByteDirect(0x503C, 0x99);
		int f = reg("F");
		run(0x01, 0x00, 0x50, 0x3E, 0xA5, 0x02,	// LD BC,5000h; LD A,0A5h; LD (BC),A
			0x21, 0x00, 0x50, 0x56, 0x1E, 0x3C,	// LD HL,5000h; LD D,(HL); LD E,3Ch
			0xED, 0x53, 0x10, 0x50,				// LD (5010h),DE
			0x2A, 0x10, 0x50, 0x4D, 0x0A,		// LD HL,(5010h); LD C,L; LD A,(BC) = (503Ch)
			0x32, 0x20, 0x50, 0x22, 0x30, 0x50,	// LD (5020h),A; LD (5030h),HL
			0x21, 0x00, 0x71, 0x36, 0xC3, 0xF9,	// LD HL,7100h; LD (HL),0C3h; LD SP,HL
			0xC5, 0xE1, 0xED, 0x73, 0x40, 0x50,	// PUSH BC; POP HL; LD (5040h),SP
			0xED, 0x4B, 0x10, 0x50);			// LD BC,(5010h)
		assertEquals(0xA5, ram.readByte(0x5000));
		assertEquals(0xA53C, ram.readWord(0x5010));
		assertEquals(0x99, reg("A"));
		assertEquals(0x99, ram.readByte(0x5020));
		assertEquals(0xA53C, ram.readWord(0x5030));
		assertEquals(0xC3, ram.readByte(0x7100));
		// PUSH BC with SP 7100h stores BC, then 503Ch, at 70FEh. POP HL takes it back and returns
		// SP to 7100h.
		assertEquals(0x503C, ram.readWord(0x70FE));
		assertEquals(0x503C, reg("HL"));
		assertEquals(0x7100, reg("SP"));
		assertEquals(0x7100, ram.readWord(0x5040));
		assertEquals(0xA53C, reg("BC"));
		assertEquals(0xA53C, reg("DE"));
		assertEquals("loads leave F", f, reg("F"));
	}

	/** 8-bit ADD, ADC, SUB, SBC, CP, AND, XOR, OR, INC, DEC and NEG with their flags. */
	@Test
	public void testArithmetic8() throws ComputerException
	{
		// In the first row, 7Fh + 01h = 80h gives S 80, H 10 as 0Fh + 1 carries out of bit 3, and
		// V 04 as two positives give a negative: F 94h.
		table(new int[][] {
			{0x7F, 0x00, 0x01, 0x80, 0x94, 0x01, 0x80},	// ADD A,B: +ve + +ve = -ve: V; H from bit 3
			{0xFF, 0x00, 0x01, 0x00, 0x51, 0x01, 0x80},	// ADD A,B: -1 + 1: Z, H, C, no V
			{0x0F, 0x00, 0x00, 0x10, 0x10, 0x00, 0xC6, 0x01},	// ADD A,1: H only
			{0x7F, 0x01, 0x00, 0x80, 0x94, 0x00, 0x88},	// ADC A,B: 7F + 0 + carry: V from the carry in alone
			{0x80, 0x00, 0x01, 0x7F, 0x16, 0x01, 0x90},	// SUB B: -128 - 1: V; borrow from bit 4: H
			{0x01, 0x00, 0x02, 0xFF, 0x93, 0x02, 0x90},	// SUB B: borrow: S, H, C
			{0x80, 0x01, 0x00, 0x7F, 0x16, 0x00, 0x98},	// SBC A,B: 80 - 0 - carry: V from the carry in alone
			{0x10, 0x01, 0x0F, 0x00, 0x52, 0x0F, 0x98},	// SBC A,B: 10 - 0F - 1 = 0: Z, H, no C
			{0x10, 0x00, 0x20, 0x10, 0x83, 0x20, 0xB8},	// CP B: A kept, flags of 10 - 20
			{0x55, 0x00, 0x55, 0x55, 0x42, 0x55, 0xBE},	// CP (HL): equal: Z
			{0xF0, 0x00, 0x3C, 0x30, 0x14, 0x3C, 0xA0},	// AND B: H set, even parity
			{0xFF, 0x01, 0xFF, 0x00, 0x44, 0xFF, 0xA8},	// XOR B: Z, P, C cleared
			{0x80, 0x01, 0x03, 0x83, 0x80, 0x03, 0xB0},	// OR B: odd parity: P/V 0, C cleared
			{0x7F, 0x01, 0x00, 0x80, 0x95, 0x00, 0x3C},	// INC A: 7F -> 80 is the overflow; C kept
			{0x80, 0x01, 0x00, 0x7F, 0x17, 0x00, 0x3D},	// DEC A: 80 -> 7F is the overflow; H borrow; C kept
			{0x11, 0x00, 0xFF, 0x11, 0x50, 0x00, 0x34},	// INC (HL): FF -> 00: Z, H, no V
			{0x80, 0x00, 0x00, 0x80, 0x87, 0x00, 0xED, 0x44},	// NEG of 80 is 80: V; C as A was not 0; no H
			{0x00, 0x00, 0x00, 0x00, 0x42, 0x00, 0xED, 0x44},	// NEG of 0: Z, no C
		}, 0xD7);
	}

	/** DAA after ADD and SUB, CPL, SCF and CCF. */
	@Test
	public void testDaaAndFlagOperations() throws ComputerException
	{
		table(new int[][] {
			{0x15, 0x00, 0x27, 0x42, 0x14, 0x27, 0x80, 0x27},	// 15+27 = 3C; DAA adds 06: 42, H from C+6
			{0x99, 0x00, 0x01, 0x00, 0x55, 0x01, 0x80, 0x27},	// 99+01 = 9A; DAA adds 66: 00 with C
			{0x42, 0x00, 0x15, 0x27, 0x06, 0x15, 0x90, 0x27},	// SUB: 42-15 = 2D with H, N; DAA subtracts 06: 27, no H, N kept
			{0x10, 0x00, 0x20, 0x90, 0x87, 0x20, 0x90, 0x27},	// SUB: 10-20 = F0 with C; DAA subtracts 60: 90, C kept
			{0x5A, 0xC5, 0x00, 0xA5, 0xD7, 0x00, 0x2F},	// CPL: H and N set, the rest kept
			{0x00, 0x12, 0x00, 0x00, 0x01, 0x00, 0x37},	// SCF: C set, H and N cleared
			{0x00, 0xC5, 0x00, 0x00, 0xD4, 0x00, 0x3F},	// CCF: C inverted, H = old C
		}, 0xD7);
	}

	/** ADD, ADC and SBC on HL with their flags, INC and DEC of a pair. */
	@Test
	public void testArithmetic16() throws ComputerException
	{
		// Here F goes in through C with A 0, and DE is loaded too. For example, 0FFFh + 1 = 1000h
		// carries out of bit 11, so F C4h gains H 10 to D4h.
		int[][] rows = {	// {HL, DE, F, HL after, F after, opcode...}
			{0x0FFF, 0x0001, 0xC4, 0x1000, 0xD4, 0x19},	// ADD HL,DE: H is the carry from bit 11; S, Z, P/V kept
			{0x8000, 0x0000, 0x00, 0x0000, 0x01, 0x29},	// ADD HL,HL: C; ADD does not set Z
			{0x7FFF, 0x0000, 0x01, 0x8000, 0x94, 0xED, 0x5A},	// ADC HL,DE: V from the carry in alone; H
			{0xFFFF, 0x0001, 0x00, 0x0000, 0x51, 0xED, 0x5A},	// ADC HL,DE: -1 + 1: Z, H, C, no V
			{0x8000, 0x0001, 0x00, 0x7FFF, 0x16, 0xED, 0x52},	// SBC HL,DE: -32768 - 1: V; borrow from bit 12: H
			{0x0001, 0x0000, 0x01, 0x0000, 0x42, 0xED, 0x52},	// SBC HL,DE: 1 - 0 - carry = 0: Z, no H
			{0x1000, 0x0000, 0x01, 0x0FFF, 0x12, 0xED, 0x52},	// SBC HL,DE: H is the borrow from bit 12 only
			{0xFFFF, 0x0000, 0xD7, 0x0000, 0xD7, 0x23},	// INC HL wraps, flags kept
			{0x0000, 0x0000, 0x00, 0xFFFF, 0x00, 0x2B},	// DEC HL wraps
		};
		for (int i = 0; i < rows.length; i++)
		{
			int[] r = rows[i];
			int[] op = new int[r.length - 5];
			System.arraycopy(r, 5, op, 0, op.length);
			run(join(new int[] {0x01, r[2], 0x00, 0xC5, 0xF1, 0x21, r[0] & 0xFF, r[0] >> 8,
				0x11, r[1] & 0xFF, r[1] >> 8}, op));
			assertEquals("row " + i + " HL", r[3], reg("HL"));
			assertEquals("row " + i + " F", r[4], flags());
		}
	}

	/** Accumulator and CB rotates and shifts, RLD and RRD. */
	@Test
	public void testRotatesAndShifts() throws ComputerException
	{
		table(new int[][] {
			{0x81, 0xD6, 0x00, 0x03, 0xC5, 0x00, 0x07},	// RLCA: C = bit 7; S, Z, P/V kept; H, N cleared
			{0x01, 0x00, 0x00, 0x80, 0x01, 0x00, 0x0F},	// RRCA
			{0x80, 0x00, 0x00, 0x00, 0x01, 0x00, 0x17},	// RLA: result 0 but Z is not affected
			{0x01, 0x01, 0x00, 0x80, 0x01, 0x00, 0x1F},	// RRA: old C into bit 7
			{0x80, 0x00, 0x00, 0x01, 0x01, 0x00, 0xCB, 0x07},	// RLC A: odd parity
			{0x00, 0x01, 0x00, 0x00, 0x44, 0x00, 0xCB, 0x0F},	// RRC A: Z, P, C = bit 0
			{0x80, 0x00, 0x00, 0x00, 0x45, 0x00, 0xCB, 0x17},	// RL A
			{0x01, 0x01, 0x00, 0x80, 0x81, 0x00, 0xCB, 0x1F},	// RR A
			{0x41, 0x00, 0x00, 0x82, 0x84, 0x00, 0xCB, 0x27},	// SLA A
			{0x81, 0x00, 0x00, 0xC0, 0x85, 0x00, 0xCB, 0x2F},	// SRA A: bit 7 kept
			{0x81, 0x00, 0x00, 0x40, 0x01, 0x00, 0xCB, 0x3F},	// SRL A: bit 7 cleared
			{0x00, 0x00, 0x01, 0x00, 0x00, 0x02, 0xCB, 0x06},	// RLC (HL)
			{0x12, 0x01, 0x34, 0x13, 0x01, 0x42, 0xED, 0x6F},	// RLD: odd parity, C kept
			{0x12, 0x00, 0x34, 0x14, 0x04, 0x23, 0xED, 0x67},	// RRD
		}, 0xD7);
	}

	/** BIT, SET and RES on A and (HL). */
	@Test
	public void testBitOperations() throws ComputerException
	{
		// The manual leaves S and P/V unknown after BIT, so only Z, H, N and C are compared.
		table(new int[][] {
			{0x80, 0x01, 0x00, 0x80, 0x11, 0x00, 0xCB, 0x7F},	// BIT 7,A: bit set: Z 0; H 1, C kept
			{0xFE, 0x02, 0x00, 0xFE, 0x50, 0x00, 0xCB, 0x47},	// BIT 0,A: bit clear: Z 1; N cleared
			{0x00, 0x00, 0x08, 0x00, 0x10, 0x08, 0xCB, 0x5E},	// BIT 3,(HL)
			{0x00, 0xD7, 0x00, 0x00, 0xD7, 0x10, 0xCB, 0xE6},	// SET 4,(HL): flags kept
			{0xFF, 0x00, 0x00, 0x7F, 0x00, 0x00, 0xCB, 0xBF},	// RES 7,A
			{0x00, 0x00, 0xFF, 0x00, 0x00, 0xFE, 0xCB, 0x86},	// RES 0,(HL)
		}, 0x53);
	}

	/** JP cc and JR cc with each condition, JP, JR back and forward, DJNZ and JP (HL). */
	@Test
	public void testJumps() throws ComputerException
	{
		// k runs over NZ, Z, NC, C, PO, PE, P and M, whose opcodes are 8 apart. Only the first
		// four have a JR form, hence k < 4 for JR.
		for (int k = 0; k < 8; k++)
		{
			for (int s = 0; s < 2; s++)
			{
				// With s 1, only the flag tested by pair k/2 is set; with s 0, F is 0. A taken
				// branch lands on the end address and skips LD E,1.
				int f = s * COND_FLAG[k / 2];
				int skipped = (k & 1) == s ? 0 : 1;	// odd conditions need the flag set
				// JP cc,400Ch; LD E,1
				assertEquals("JP cc " + k + " F " + f, skipped, cond(f, 0xC2 + 8 * k, 0x0C, 0x40, 0x1E, 0x01));
				// JR cc,+2; LD E,1
				if (k < 4) assertEquals("JR cc " + k + " F " + f, skipped, cond(f, 0x20 + 8 * k, 0x02, 0x1E, 0x01));
			}
		}
		// The INC A at 4004h and at 4012h are both jumped over, so A 3 counts only the three DJNZ
		// passes. The forward JR lands on the backward JR, which reaches JP (HL) to the end
		// address 4013h.
		run(0xAF, 0xC3, 0x05, 0x40, 0x3C,	// XOR A; JP 4005h; INC A
			0x06, 0x03, 0x3C, 0x10, 0xFD,		// LD B,3; INC A; DJNZ 4007h
			0x18, 0x04,							// JR 4010h
			0x21, 0x13, 0x40, 0xE9,			// LD HL,4013h; JP (HL)
			0x18, 0xFA, 0x3C);					// JR 400Ch; INC A
		assertEquals(3, reg("A"));
		assertEquals(0, reg("BC") >> 8);
	}

	/** CALL cc and RET cc with each condition, RST and the return address it pushes. */
	@Test
	public void testCallsAndReturns() throws ComputerException
	{
		for (int k = 0; k < 8; k++)
		{
			for (int s = 0; s < 2; s++)
			{
				// CALL 4100h pushes 400Ah, the end address, so the subroutine's RET ends the run.
				// A taken RET cc returns before LD E,1, so for RET cc E is 1 - taken.
				int f = s * COND_FLAG[k / 2];
				int taken = (k & 1) == s ? 1 : 0;
				load(0x4100, 0x1E, 0x01, 0xC9);	// LD E,1; RET
				assertEquals("CALL cc " + k + " F " + f, taken, cond(f, 0xC4 + 8 * k, 0x00, 0x41));
				load(0x4100, 0xC0 + 8 * k, 0x1E, 0x01, 0xC9);	// RET cc; LD E,1; RET
				assertEquals("RET cc " + k + " F " + f, 1 - taken, cond(f, 0xCD, 0x00, 0x41));
				assertEquals(0x7000, reg("SP"));
			}
		}
		for (int i = 0; i < 0x38; i++) ram.writeByteDirect(i, 0x76);	// a wrong RST target halts
		// POP HL takes the address RST pushed, and JP (HL) goes to it, 4001h, which is the end.
		load(0x0038, 0xE1, 0xE9);	// POP HL; JP (HL)
		run(0xFF);	// RST 38h
		assertEquals(0x4001, reg("HL"));
		assertEquals(0x7000, reg("SP"));
	}

	/** LDIR, LDD, CPIR stopping on a match and CPDR without one. */
	@Test
	public void testBlockInstructions() throws ComputerException
	{
		load(0x5000, 0x11, 0x22, 0x33, 0x44, 0x55);
		// F D7h sets every modelled flag, so the check after LDIR shows which flags it keeps and
		// which it clears.
		run(0x01, 0xD7, 0x00, 0xC5, 0xF1,	// F = D7
			0x21, 0x00, 0x50, 0x11, 0x00, 0x51, 0x01, 0x03, 0x00, 0xED, 0xB0);	// LDIR of 3
		assertEquals(0x2211, ram.readWord(0x5100));
		assertEquals(0x0033, ram.readWord(0x5102));
		assertEquals(0x5003, reg("HL"));
		assertEquals(0x5103, reg("DE"));
		assertEquals(0, reg("BC"));
		assertEquals("S, Z, C kept; H, P/V, N cleared", 0xC1, flags());
		run(0x21, 0x04, 0x50, 0x11, 0x04, 0x51, 0x01, 0x02, 0x00, 0xED, 0xA8);	// LDD of 2
		assertEquals(0x55, ram.readByte(0x5104));
		assertEquals(0x5003, reg("HL"));
		assertEquals(0x5103, reg("DE"));
		assertEquals(1, reg("BC"));
		assertEquals("P/V as BC is not 0", 0xC5, flags());
		// BC 3301h pops as A 33h and F 01h. 33h is the third byte, so CPIR ends with HL 5003h and
		// BC 5 - 3 = 2.
		run(0x01, 0x01, 0x33, 0xC5, 0xF1,	// A = 33h, F = C
			0x21, 0x00, 0x50, 0x01, 0x05, 0x00, 0xED, 0xB1);	// CPIR from 5000h, 5 bytes
		assertEquals("CPIR stops past the match", 0x5003, reg("HL"));
		assertEquals(2, reg("BC"));
		assertEquals("Z on the match, P/V as BC is not 0, N, C kept", 0x47, flags());
		// LD A leaves F, so C stays 01. All five bytes are compared down to 5000h, leaving HL
		// 4FFFh and BC 0.
		run(0x3E, 0x99, 0x21, 0x04, 0x50, 0x01, 0x05, 0x00, 0xED, 0xB9);	// CPDR for 99h from 5004h
		assertEquals(0x4FFF, reg("HL"));
		assertEquals(0, reg("BC"));
		assertEquals("S of 99 - 11, no Z, P/V 0, N, C kept", 0x83, flags());
	}

	/** IX and IY loads, arithmetic, CB forms and stack use with positive and negative displacements. */
	@Test
	public void testIndexRegisters() throws ComputerException
	{
		// 4F90h is IX - 128 and holds FFh, so INC gives 00h with Z and H: F 50h.
		ram.writeByteDirect(0x4F90, 0xFF);
		// 50E0h is IY - 16. SET 0 makes 81h, then RLC gives 03h with C and even parity: F 05h.
		ram.writeByteDirect(0x50E0, 0x80);
		// 5011h is IX + 1. The EEh there shows that LD (IX+1),L later stored L 00h.
		ram.writeByteDirect(0x5011, 0xEE);
		run(0xDD, 0x21, 0x10, 0x50, 0xFD, 0x21, 0xF0, 0x50,	// LD IX,5010h; LD IY,50F0h
			0xDD, 0x36, 0xFE, 0x5A, 0xDD, 0x46, 0xFE,		// LD (IX-2),5Ah; LD B,(IX-2)
			0xFD, 0x70, 0x10, 0xFD, 0x7E, 0x10,				// LD (IY+10h),B; LD A,(IY+10h)
			0xDD, 0x86, 0xFE);								// ADD A,(IX-2)
		assertEquals(0x5A, ram.readByte(0x500E));
		assertEquals(0x5A, ram.readByte(0x5100));
		assertEquals(0xB4, reg("A"));
		assertEquals("5A + 5A: S, H, V", 0x94, flags());
		run(0xDD, 0x34, 0x80);	// INC (IX-128)
		assertEquals(0x00, ram.readByte(0x4F90));
		assertEquals(0x50, flags());
		run(0xFD, 0xCB, 0xF0, 0xC6, 0xFD, 0xCB, 0xF0, 0x06);	// SET 0,(IY-16); RLC (IY-16)
		assertEquals(0x03, ram.readByte(0x50E0));
		assertEquals(0x05, flags());
		// 5010h + 0FF0h = 6000h, and the low twelve bits 010h + FF0h carry out of bit 11.
		run(0x11, 0xF0, 0x0F, 0xDD, 0x19);	// LD DE,0FF0h; ADD IX,DE
		assertEquals(0x6000, reg("IX"));
		assertEquals("H from bit 11, P/V kept, C cleared", 0x14, flags());
		run(0xFD, 0xCB, 0xF0, 0x46);	// BIT 0,(IY-16): bit set, Z 0, H 1
		assertEquals(0x10, flags() & 0x53);
		// HL gets 6000h from IX. EX (SP),IX swaps IX with the 1234h on the stack, and POP IY takes
		// 6000h, leaving SP 7000h.
		run(0xDD, 0xE5, 0xE1, 0x11, 0x34, 0x12, 0xD5,	// PUSH IX; POP HL; LD DE,1234h; PUSH DE
			0xDD, 0xE3, 0xFD, 0xE1);					// EX (SP),IX; POP IY
		assertEquals(0x6000, reg("HL"));
		assertEquals(0x1234, reg("IX"));
		assertEquals(0x6000, reg("IY"));
		assertEquals(0x7000, reg("SP"));
		// HL is still 6000h from the run before, so LD H,(IX-2) gives 5A00h and LD (IX+1),L writes
		// 00h. JP (IX) goes to the end address 4016h, skipping LD A,0.
		run(0xDD, 0x21, 0x10, 0x50, 0xDD, 0x66, 0xFE,	// LD IX,5010h; LD H,(IX-2): H, not IXH
			0xDD, 0x75, 0x01, 0x3E, 0x07, 0xDD, 0x3C,	// LD (IX+1),L; LD A,7; INC A under DD
			0xDD, 0x21, 0x16, 0x40, 0xDD, 0xE9, 0x3E, 0x00);	// LD IX,4016h; JP (IX); LD A,0
		assertEquals(0x5A00, reg("HL"));
		assertEquals(0x00, ram.readByte(0x5011));
		assertEquals(8, reg("A"));
		assertEquals(0x4016, reg("IX"));
	}

	/** EX AF,AF', EXX, EX DE,HL and EX (SP),HL. */
	@Test
	public void testExchanges() throws ComputerException
	{
		// After the two EX AF,AF', the first value 1213h is back in AF and 56C5h sits in AF'.
		run(0x01, 0x13, 0x12, 0xC5, 0xF1, 0x08,	// AF = 1213h; EX AF,AF'
			0x01, 0xC5, 0x56, 0xC5, 0xF1, 0x08,		// AF = 56C5h; EX AF,AF'
			0x01, 0x22, 0x11, 0x11, 0x44, 0x33, 0x21, 0x66, 0x55, 0xD9,	// BC, DE, HL; EXX
			0x01, 0x88, 0x77, 0x11, 0xAA, 0x99, 0x21, 0xCC, 0xBB,	// BC = 7788h, DE = 99AAh, HL = BBCCh
			0xEB, 0xC5, 0xE3);						// EX DE,HL; PUSH BC; EX (SP),HL
		assertEquals(0x12, reg("A"));
		assertEquals(0x13, flags());
		assertEquals(0x56, reg("A_ALT"));
		assertEquals(0xC5, reg("F_ALT") & 0xD7);
		assertEquals(0x1122, reg("BC_ALT"));
		assertEquals(0x3344, reg("DE_ALT"));
		assertEquals(0x5566, reg("HL_ALT"));
		// EX DE,HL leaves HL 99AAh, which EX (SP),HL swaps with the BC 7788h pushed at 6FFEh.
		assertEquals(0x7788, reg("BC"));
		assertEquals(0xBBCC, reg("DE"));
		assertEquals(0x7788, reg("HL"));
		assertEquals(0x99AA, ram.readWord(0x6FFE));
	}

	/** OUT (n),A, IN A,(n), IN r,(C), OUT (C),r, INIR and OTIR through IOPorts. */
	@Test
	public void testInOut() throws ComputerException
	{
		reply = 0xA5;
		int f = reg("F");
		run(0x3E, 0x5A, 0xD3, 0x10, 0xDB, 0x20);	// LD A,5Ah; OUT (10h),A; IN A,(20h)
		assertEquals("10:5a <20 ", log.toString());
		assertEquals(0xA5, reg("A"));
		assertEquals("IN A,(n) leaves F", f, reg("F"));
		log.setLength(0);
		reply = -1;	// a device may leave -1 in the port
		// IN D,(C) must turn the -1 into FFh. Eight set bits give P/V 04, with S 80 and C 01 kept
		// from SCF: F 85h. Only C, 21h, appears as the port.
		run(0x37, 0x01, 0x21, 0x12, 0xED, 0x50,	// SCF; LD BC,1221h; IN D,(C)
			0x1E, 0x3C, 0xED, 0x59);				// LD E,3Ch; OUT (C),E
		assertEquals("<21 21:3c ", log.toString());
		assertEquals(0xFF3C, reg("DE"));
		assertEquals("FF: S, even parity, C kept", 0x85, flags());
		log.setLength(0);
		reply = 0x77;
		load(0x5100, 0x01, 0x02, 0x03);
		// B is the count, 3, and C the port. INIR stores the replies at 5000h-5002h and OTIR sends
		// 5100h-5102h, leaving HL 5103h and B 0.
		run(0x21, 0x00, 0x50, 0x01, 0x30, 0x03, 0xED, 0xB2,	// LD HL,5000h; LD BC,0330h; INIR
			0x21, 0x00, 0x51, 0x01, 0x40, 0x03, 0xED, 0xB3);	// LD HL,5100h; LD BC,0340h; OTIR
		assertEquals("<30 <30 <30 40:1 40:2 40:3 ", log.toString());
		assertEquals(0x7777, ram.readWord(0x5000));
		assertEquals(0x77, ram.readByte(0x5002));
		assertEquals(0x5103, reg("HL"));
		assertEquals(0x0040, reg("BC"));
		assertEquals("Z as B is 0, N", 0x42, flags() & 0x42);
	}

	/** NMI saves IFF1 in IFF2 and clears IFF1, RETN restores it; seen through LD A,I. */
	@Test
	public void testNmiAndRetn() throws ComputerException
	{
		load(0x0066, 0xED, 0x57, 0xED, 0x45);	// LD A,I; RETN
		// EI is the whole program, so the NMI pushes 4001h, the end address.
		run(0xFB);	// EI
		z80.nmi();
		assertEquals(0x0066, z80.getProgramCounter());
		assertEquals(0x6FFE, reg("SP"));
		assertEquals(0x4001, ram.readWord(0x6FFE));
		z80.execute();
		assertEquals("IFF2 kept IFF1", 0x04, reg("F") & 0x04);
		z80.execute();
		assertEquals(0x4001, z80.getProgramCounter());
		assertEquals(0x7000, reg("SP"));
		z80.nmi();
		z80.execute();
		assertEquals("RETN put IFF2 back in IFF1", 0x04, reg("F") & 0x04);
		// This NMI comes inside the handler after the previous one cleared IFF1, so IFF2 becomes
		// 0. The two RETNs below return to 0068h and then to 4001h.
		z80.nmi();
		z80.execute();
		assertEquals("the first NMI cleared IFF1", 0, reg("F") & 0x04);
		z80.execute();
		z80.execute();
		assertEquals(0x4001, z80.getProgramCounter());
		assertEquals(0x7000, reg("SP"));
	}

	/** LD A,R counts opcode fetches in 7 bits, LD A,I gives IFF2 in P/V after EI and DI. */
	@Test
	public void testInterruptRegisters() throws ComputerException
	{
		// The count of 7 below and the P/V 0 later are both taken from this reset.
		z80.reset();
		// The operand bytes of LD IX,0 do not count, and LD A,R reads R after its own two fetches.
		run(0x00, 0xDD, 0x21, 0x00, 0x00, 0xCB, 0x07, 0xED, 0x5F);	// NOP; LD IX,0; RLC A; LD A,R
		assertEquals("fetches 00 DD 21 CB 07 ED 5F", 7, reg("A"));
		run(0x3E, 0x7F, 0xED, 0x4F, 0xED, 0x5F, 0x47,	// LD A,7Fh; LD R,A; LD A,R; LD B,A
			0x3E, 0xFF, 0xED, 0x4F, 0xED, 0x5F);		// LD A,0FFh; LD R,A; LD A,R
		assertEquals("7F + 2 wraps in 7 bits", 0x01, reg("BC") >> 8);
		assertEquals("FF + 2: bit 7 stays", 0x81, reg("A"));
		assertEquals("S from R, P/V = IFF2 = 0 after reset", 0x80, flags() & 0xC4);
		run(0xFB, 0x3E, 0x3C, 0xED, 0x47, 0xED, 0x57);	// EI; LD A,3Ch; LD I,A; LD A,I
		assertEquals(0x3C, reg("A"));
		assertEquals("P/V = IFF2 = 1", 0x04, flags() & 0xD6);
		run(0xF3, 0xAF, 0xED, 0x47, 0xED, 0x57);	// DI; XOR A; LD I,A; LD A,I
		assertEquals(0x00, reg("A"));
		assertEquals("Z, P/V = IFF2 = 0", 0x40, flags() & 0xD6);
	}

	/** Program counter, (nn), (IX+d) and SP wrap from FFFFh to 0000h. */
	@Test
	public void testAddressWrap() throws ComputerException
	{
		// The 56h at FFFFh is the low byte for LD HL,(0FFFFh) and POP DE, with 12h from 0000h as
		// the high byte.
		load(0xFFFE, 0x3E, 0x56);	// LD A,56h
		ram.writeByteDirect(0x0000, 0x12);
		// run always starts at 4000h, so this single instruction is stepped directly. PC must wrap
		// to 0000h.
		z80.setProgramCounter(0xFFFE);
		z80.execute();
		assertEquals(0x56, reg("A"));
		assertEquals(0x0000, z80.getProgramCounter());
		run(0x2A, 0xFF, 0xFF,					// LD HL,(0FFFFh)
			0xDD, 0x21, 0xFF, 0xFF, 0xDD, 0x7E, 0x01,	// LD IX,0FFFFh; LD A,(IX+1)
			0x31, 0xFF, 0xFF, 0xD1);			// LD SP,0FFFFh; POP DE
		assertEquals(0x1256, reg("HL"));
		assertEquals(0x12, reg("A"));
		assertEquals(0x1256, reg("DE"));
		assertEquals(0x0001, reg("SP"));
	}

	/** HALT stops execution with COMPUTER_PROCESSOR_HALT. */
	@Test
	public void testHalt() throws ComputerException
	{
		try
		{
			// A 1 checked after the exception shows the instruction before HALT ran.
			run(0x3E, 0x01, 0x76);	// LD A,1; HALT
			fail("HALT did not stop");
		}
		catch (ComputerException e)
		{
			assertEquals(ComputerException.COMPUTER_PROCESSOR_HALT, e.getMessage());
		}
		assertEquals(1, reg("A"));
	}

	/** ED 00, SLL (CB 30) and IXH (DD 24) are not in the manual and are rejected. */
	@Test
	public void testUndefinedOpcodes()
	{
		int[][] ops = {{0xED, 0x00}, {0xCB, 0x30}, {0xDD, 0x24}};
		for (int i = 0; i < ops.length; i++)
		{
			try
			{
				// Each op is the whole program, so the exception must come from its first execute.
				run(ops[i]);
				fail("no error for " + Integer.toHexString(ops[i][0]) + " " + Integer.toHexString(ops[i][1]));
			}
			catch (ComputerException e)
			{
				assertEquals(ComputerException.COMPUTER_INVALID_OPCODE, e.getMessage());
			}
		}
	}
}
