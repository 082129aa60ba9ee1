package net.lornemex.microprocessor;

import net.lornemex.processor.ComputerException;

/**
 * A class that emulates the Zilog Z80 processor
 * 
 * The documented instruction set is decoded from the fields of each opcode
 * (x = bits 7-6, y = bits 5-3, z = bits 2-0, p = bits 5-4, q = bit 3). A DD or
 * FD prefix selects IX or IY in place of HL for the one instruction that
 * follows it. Every instruction counts its T-states, and execution is paced
 * to the selected clock speed in steps of about a millisecond.
 * 
 */
public class Z80
{
	/*
	 * The flag bits of the F register
	 */
	private static final int FLAG_S = 0x80;
	private static final int FLAG_Z = 0x40;
	private static final int FLAG_H = 0x10;
	private static final int FLAG_PV = 0x04;
	private static final int FLAG_N = 0x02;
	private static final int FLAG_C = 0x01;
	/**
	 * The S, Z and P (even parity) flags of every byte value
	 */
	private static final int[] SZP = new int[256];
	static
	{
		for (int value = 0; value < 256; value++)
		{
			int bits = 0;
			for (int bit = 0; bit < 8; bit++)
			{
				bits += (value >> bit) & 1;
			}
			// Parity is even when the count of set bits is even. For example, 0x03 gives PV, 0x80
			// gives S only, and 0x00 gives Z and PV.
			SZP[value] = (value & FLAG_S) | ((value == 0) ? FLAG_Z : 0) | (((bits & 1) == 0) ? FLAG_PV : 0);
		}
	}
	/*
	 * The index register selected by a prefix
	 */
	private static final int INDEX_HL = 0;
	private static final int INDEX_IX = 1;
	private static final int INDEX_IY = 2;
	/**
	 * The memory the processor addresses
	 */
	private IMemory memory;
	/**
	 * The I/O bus the processor addresses
	 */
	private IBaseDevice io;
	/*
	 * The main registers
	 */
	private int a, f, b, c, d, e, h, l;
	/*
	 * The alternate registers
	 */
	private int altA, altF, altB, altC, altD, altE, altH, altL;
	/*
	 * The index registers, stack pointer, program counter, interrupt vector and refresh registers
	 */
	private int ix, iy, sp, pc, i, r;
	/*
	 * The interrupt flip-flops and interrupt mode
	 */
	private boolean iff1, iff2;
	private int interruptMode;
	/**
	 * The index register used by the current instruction (INDEX_HL, INDEX_IX or INDEX_IY)
	 */
	private int index;
	/**
	 * The T-states taken by the current instruction
	 */
	private int tStates;
	/**
	 * The clock speed in MHz, 0 for as fast as possible
	 */
	private volatile int mhz;
	/**
	 * Set when the pacing must start again from the current time
	 */
	private volatile boolean resync;
	/**
	 * The T-states counted since the start of the current pacing step
	 */
	private int stepCycles;
	/**
	 * The System.nanoTime at which the current pacing step is due to end
	 */
	private long stepTime;

	/**
	 * Constructor for the Z80 class
	 * 
	 * @param memory the memory the processor reads and writes
	 * @param io the I/O bus the processor reads and writes
	 */
	public Z80(IMemory memory, IBaseDevice io)
	{
		this.memory = memory;
		this.io = io;
		mhz = 4;
		resync = true;
		// The default of 4 MHz, with resync set, makes the first pacing step set the time
		// baseline.
		reset();
	}
	/**
	 * Reset the processor
	 * 
	 * The program counter, interrupt vector and refresh registers are cleared, the
	 * interrupts are disabled and interrupt mode 0 is selected.
	 */
	public void reset()
	{
		// Only PC, I, R, the flip-flops and the interrupt mode are reset. The other registers keep
		// their values.
		pc = 0;
		i = 0;
		r = 0;
		iff1 = false;
		iff2 = false;
		interruptMode = 0;
		resync = true;
	}
	/**
	 * Set the program counter
	 * 
	 * @param pc the address of the next instruction
	 */
	public void setProgramCounter(int pc)
	{
		this.pc = pc & 0xffff;
	}
	/**
	 * Get the program counter
	 * 
	 * @return the address of the next instruction
	 */
	public int getProgramCounter()
	{
		return pc;
	}
	/**
	 * Set the clock speed the processor is paced to
	 * 
	 * @param mhz the speed in MHz, 0 to run as fast as possible
	 */
	public void setMHz(int mhz)
	{
		// A negative speed is taken as 0, meaning unpaced.
		this.mhz = (mhz < 0) ? 0 : mhz;
		resync = true;
	}
	/**
	 * Get the value of a register by name
	 * 
	 * The names are A, F, A_ALT, F_ALT, BC, DE, HL, BC_ALT, DE_ALT, HL_ALT, IX, IY, SP and PC.
	 * No lock is held, so the display thread may call it while the processor runs.
	 * 
	 * @param name the name of the register
	 * @return the value of the register, 0 for an unknown name
	 */
	public int getRegisterValue(String name)
	{
		if (name == null) return 0;
		if (name.equals("A")) return a;
		if (name.equals("F")) return f;
		if (name.equals("A_ALT")) return altA;
		if (name.equals("F_ALT")) return altF;
		if (name.equals("BC")) return (b << 8) | c;
		if (name.equals("DE")) return (d << 8) | e;
		if (name.equals("HL")) return (h << 8) | l;
		if (name.equals("BC_ALT")) return (altB << 8) | altC;
		if (name.equals("DE_ALT")) return (altD << 8) | altE;
		if (name.equals("HL_ALT")) return (altH << 8) | altL;
		if (name.equals("IX")) return ix;
		if (name.equals("IY")) return iy;
		if (name.equals("SP")) return sp;
		if (name.equals("PC")) return pc;
		return 0;
	}
	/**
	 * Take the non-maskable interrupt
	 * 
	 * The program counter is pushed and execution continues at 0x0066. IFF2 keeps the
	 * state of IFF1 so that RETN can restore it.
	 */
	public void nmi()
	{
		// R counts instruction fetches in its low 7 bits and keeps bit 7. For example, 0x7f
		// becomes 0x00 and 0xff becomes 0x80.
		r = (r & 0x80) | ((r + 1) & 0x7f);
		iff2 = iff1;
		iff1 = false;
		push(pc);
		pc = 0x0066;
		/* the 11 T-states are counted, but the caller's thread never sleeps here */
		if (mhz > 0)
		{
			// These T-states are paced on the next call to pace, since nmi itself never calls it.
			stepCycles += 11;
		}
	}
	/**
	 * Execute one instruction, including its prefixes, then pace to the clock speed
	 * 
	 * @throws ComputerException on a HALT or an undefined opcode
	 */
	public void execute() throws ComputerException
	{
		tStates = 0;
		index = INDEX_HL;
		int op = fetchOpcode();
		if (op == 0xdd || op == 0xfd)
		{
			tStates = 4;
			// This is a peek, not a fetch, so a second prefix stays at PC and is decoded again as
			// the next instruction.
			int next = read(pc);
			if (next == 0xdd || next == 0xfd)
			{
				/* a prefix followed by another prefix acts as a 4 T-state no-op */
				pace(tStates);
				return;
			}
			index = (op == 0xdd) ? INDEX_IX : INDEX_IY;
			// A prefixed instruction counts two opcode fetches in R: the prefix and the opcode.
			op = fetchOpcode();
			if (usesIndexHalf(op))
			{
				// Both the prefix and the opcode have already been consumed, so PC points past the
				// opcode.
				throw new ComputerException(ComputerException.COMPUTER_INVALID_OPCODE);
			}
		}
		executeMain(op);
		pace(tStates);
	}

	/* Pacing */

	/**
	 * Count the T-states of an instruction and, after each millisecond's worth of
	 * T-states, sleep until the wall clock catches up
	 * 
	 * @param cycles the T-states taken
	 */
	private void pace(int cycles)
	{
		int speed = mhz;
		if (speed <= 0)
		{
			return;
		}
		stepCycles += cycles;
		// A step holds one millisecond of T-states: at 4 MHz that is 4000.
		int perStep = speed * 1000;
		if (stepCycles < perStep)
		{
			return;
		}
		// The excess is carried into the next step. For example, 4003 counted at 4 MHz leaves 3.
		stepCycles -= perStep;
		long now = System.nanoTime();
		// The first full step after a reset or speed change only records the baseline time. Its
		// counted T-states are discarded rather than slept for.
		if (resync)
		{
			resync = false;
			stepCycles = 0;
			stepTime = now;
			return;
		}
		// Each step is due exactly 1 ms after the previous one, not after "now". Short oversleeps
		// are therefore made up by shorter later sleeps.
		stepTime += 1000000L;
		long wait = stepTime - now;
		if (wait > 0)
		{
			try
			{
				// Thread.sleep takes whole milliseconds plus nanoseconds below 1000000. For
				// example, a wait of 1500000 ns becomes sleep(1, 500000).
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			}
			catch (InterruptedException ex)
			{
				// The interrupt status is restored so the thread running the processor can still
				// see it. Execution carries on unpaced for this step.
				Thread.currentThread().interrupt();
			}
		}
		else if (wait < -100000000L)
		{
			/* far behind (the machine was stopped or is too slow) : start again from now */
			stepTime = now;
		}
	}

	/* Memory, I/O and register access */

	/**
	 * Read a byte from memory
	 * 
	 * @param address the address to read
	 * @return the byte read
	 */
	private int read(int address)
	{
		return memory.readByte(address & 0xffff) & 0xff;
	}
	/**
	 * Write a byte to memory
	 * 
	 * @param address the address to write to
	 * @param value the byte to write
	 */
	private void write(int address, int value)
	{
		memory.writeByte(address & 0xffff, value & 0xff);
	}
	/**
	 * Read a little-endian word from memory
	 * 
	 * @param address the address of the low byte
	 * @return the word read
	 */
	private int readWord(int address)
	{
		// read masks the address, so a word at 0xffff takes its high byte from 0x0000.
		return read(address) | (read(address + 1) << 8);
	}
	/**
	 * Write a little-endian word to memory
	 * 
	 * @param address the address of the low byte
	 * @param value the word to write
	 */
	private void writeWord(int address, int value)
	{
		write(address, value);
		write(address + 1, value >> 8);
	}
	/**
	 * Read the byte at the program counter and step past it
	 * 
	 * @return the byte read
	 */
	private int fetch()
	{
		int value = read(pc);
		pc = (pc + 1) & 0xffff;
		return value;
	}
	/**
	 * Read the word at the program counter and step past it
	 * 
	 * @return the word read
	 */
	private int fetchWord()
	{
		int low = fetch();
		return low | (fetch() << 8);
	}
	/**
	 * Fetch an opcode byte, counting the fetch in the refresh register
	 * 
	 * @return the opcode
	 */
	private int fetchOpcode()
	{
		r = (r & 0x80) | ((r + 1) & 0x7f);
		return fetch();
	}
	/**
	 * Push a word onto the stack
	 * 
	 * @param value the word to push
	 */
	private void push(int value)
	{
		// The high byte goes to the higher address. For example, SP = 0x0000 pushing 0x1234 stores
		// 0x12 at 0xffff and 0x34 at 0xfffe.
		sp = (sp - 1) & 0xffff;
		write(sp, value >> 8);
		sp = (sp - 1) & 0xffff;
		write(sp, value);
	}
	/**
	 * Pop a word from the stack
	 * 
	 * @return the word popped
	 */
	private int pop()
	{
		int value = readWord(sp);
		sp = (sp + 2) & 0xffff;
		return value;
	}
	/**
	 * Read a port on the I/O bus
	 * 
	 * @param port the port, of which the low 8 bits are used
	 * @return the byte read
	 */
	private int in(int port)
	{
		return io.IORead(port & 0xff) & 0xff;
	}
	/**
	 * Write to a port on the I/O bus
	 * 
	 * @param port the port, of which the low 8 bits are used
	 * @param value the byte to write
	 */
	private void out(int port, int value)
	{
		io.IOWrite(port & 0xff, value & 0xff);
	}
	/**
	 * Get an 8-bit register by its index in the opcode (B C D E H L - A)
	 * 
	 * @param reg the register index, not 6
	 * @return the register value
	 */
	private int getReg(int reg)
	{
		switch (reg)
		{
			case 0: return b;
			case 1: return c;
			case 2: return d;
			case 3: return e;
			case 4: return h;
			case 5: return l;
			default: return a;
		}
	}
	/**
	 * Set an 8-bit register by its index in the opcode (B C D E H L - A)
	 * 
	 * @param reg the register index, not 6
	 * @param value the new value
	 */
	private void setReg(int reg, int value)
	{
		value &= 0xff;
		switch (reg)
		{
			case 0: b = value; break;
			case 1: c = value; break;
			case 2: d = value; break;
			case 3: e = value; break;
			case 4: h = value; break;
			case 5: l = value; break;
			default: a = value; break;
		}
	}
	/**
	 * Get HL, IX or IY as selected by the current prefix
	 * 
	 * @return the value of the index register
	 */
	private int getIndex()
	{
		if (index == INDEX_IX) return ix;
		if (index == INDEX_IY) return iy;
		return (h << 8) | l;
	}
	/**
	 * Set HL, IX or IY as selected by the current prefix
	 * 
	 * @param value the new value
	 */
	private void setIndex(int value)
	{
		value &= 0xffff;
		if (index == INDEX_IX) ix = value;
		else if (index == INDEX_IY) iy = value;
		else
		{
			h = value >> 8;
			l = value & 0xff;
		}
	}
	/**
	 * Get a register pair by its index in the opcode (BC DE HL SP)
	 * 
	 * @param pair the pair index
	 * @return the value of the pair
	 */
	private int getPair(int pair)
	{
		switch (pair)
		{
			case 0: return (b << 8) | c;
			case 1: return (d << 8) | e;
			case 2: return getIndex();
			default: return sp;
		}
	}
	/**
	 * Set a register pair by its index in the opcode (BC DE HL SP)
	 * 
	 * @param pair the pair index
	 * @param value the new value
	 */
	private void setPair(int pair, int value)
	{
		value &= 0xffff;
		switch (pair)
		{
			case 0: b = value >> 8; c = value & 0xff; break;
			case 1: d = value >> 8; e = value & 0xff; break;
			case 2: setIndex(value); break;
			default: sp = value; break;
		}
	}
	/**
	 * Get a register pair as PUSH and POP number them (BC DE HL AF)
	 * 
	 * @param pair the pair index
	 * @return the value of the pair
	 */
	private int getPair2(int pair)
	{
		return (pair == 3) ? ((a << 8) | f) : getPair(pair);
	}
	/**
	 * Set a register pair as PUSH and POP number them (BC DE HL AF)
	 * 
	 * @param pair the pair index
	 * @param value the new value
	 */
	private void setPair2(int pair, int value)
	{
		if (pair == 3)
		{
			a = (value >> 8) & 0xff;
			f = value & 0xff;
		}
		else
		{
			setPair(pair, value);
		}
	}
	/**
	 * Get the address of the (HL) operand, or (IX+d) / (IY+d) after a prefix, in which case
	 * the displacement is fetched
	 * 
	 * @return the operand address
	 */
	private int operandAddress()
	{
		if (index == INDEX_HL)
		{
			return (h << 8) | l;
		}
		// The displacement is a signed byte, -128 to 127. For example, IX = 0x0005 and d = 0xfe
		// give 0x0003.
		int displacement = (byte) fetch();
		tStates += 8;
		return (getIndex() + displacement) & 0xffff;
	}
	/**
	 * Test a condition by its index in the opcode (NZ Z NC C PO PE P M)
	 * 
	 * @param cc the condition index
	 * @return true if the condition holds
	 */
	private boolean condition(int cc)
	{
		int flag;
		switch (cc >> 1)
		{
			case 0: flag = FLAG_Z; break;
			case 1: flag = FLAG_C; break;
			case 2: flag = FLAG_PV; break;
			default: flag = FLAG_S; break;
		}
		// cc >> 1 picks the flag and cc & 1 whether it must be set. For example, cc = 5 (PE) needs
		// P/V set.
		return ((f & flag) != 0) == ((cc & 1) != 0);
	}
	/**
	 * Does an opcode after a DD or FD prefix use H or L alone (the undocumented IXH, IXL,
	 * IYH and IYL forms) ?
	 * 
	 * @param op the opcode
	 * @return true if the opcode would use H or L alone
	 */
	private boolean usesIndexHalf(int op)
	{
		int x = op >> 6;
		int y = (op >> 3) & 7;
		int z = op & 7;
		boolean yHalf = (y == 4 || y == 5);
		boolean zHalf = (z == 4 || z == 5);
		switch (x)
		{
			case 0: return yHalf && z >= 4 && z <= 6;
			case 1: return (y != 6) && (z != 6) && (yHalf || zHalf);
			case 2: return zHalf;
			default: return false;
		}
	}

	/* Arithmetic and logic */

	/**
	 * Add a byte and a carry to A, setting all the flags
	 * 
	 * @param value the byte to add
	 * @param carry the carry in (0 or 1)
	 */
	private void add8(int value, int carry)
	{
		int result = a + value + carry;
		// H is the carry out of bit 3, seen in bit 4 of a^value^result. Overflow means both
		// operands have the same sign and the result has the other. For example, 0x7f + 0x01 =
		// 0x80 sets S, H and P/V but not C.
		f = (SZP[result & 0xff] & (FLAG_S | FLAG_Z)) | ((a ^ value ^ result) & FLAG_H)
			| ((((a ^ ~value) & (a ^ result) & 0x80) != 0) ? FLAG_PV : 0) | ((result >> 8) & FLAG_C);
		a = result & 0xff;
	}
	/**
	 * Subtract a byte and a carry from A, setting all the flags
	 * 
	 * @param value the byte to subtract
	 * @param carry the borrow in (0 or 1)
	 * @return the result, which the caller stores (or not, for CP)
	 */
	private int sub8(int value, int carry)
	{
		int result = a - value - carry;
		// A negative result has all high bits set, so result >> 8 yields C as a borrow. For
		// example, 0x00 - 0x01 gives -1, stored as 0xff with C, H, S and N set.
		f = (SZP[result & 0xff] & (FLAG_S | FLAG_Z)) | ((a ^ value ^ result) & FLAG_H)
			| ((((a ^ value) & (a ^ result) & 0x80) != 0) ? FLAG_PV : 0) | FLAG_N | ((result >> 8) & FLAG_C);
		return result & 0xff;
	}
	/**
	 * Perform an ALU operation on A by its index in the opcode
	 * (ADD ADC SUB SBC AND XOR OR CP)
	 * 
	 * @param op the operation index
	 * @param value the operand
	 */
	private void alu(int op, int value)
	{
		switch (op)
		{
			case 0: add8(value, 0); break;
			case 1: add8(value, f & FLAG_C); break;
			case 2: a = sub8(value, 0); break;
			case 3: a = sub8(value, f & FLAG_C); break;
			case 4: a &= value; f = SZP[a] | FLAG_H; break;
			case 5: a ^= value; f = SZP[a]; break;
			case 6: a |= value; f = SZP[a]; break;
			// CP sets the flags as SUB does but leaves A unchanged.
			default: sub8(value, 0); break;
		}
	}
	/**
	 * Increment a byte, setting S Z H P/V N and leaving C
	 * 
	 * @param value the byte
	 * @return the incremented byte
	 */
	private int inc8(int value)
	{
		int result = (value + 1) & 0xff;
		// H is set when the low nibble wraps to 0, and P/V only for 0x7f to 0x80. N is cleared.
		f = (f & FLAG_C) | (SZP[result] & (FLAG_S | FLAG_Z)) | (((result & 0x0f) == 0) ? FLAG_H : 0)
			| ((result == 0x80) ? FLAG_PV : 0);
		return result;
	}
	/**
	 * Decrement a byte, setting S Z H P/V N and leaving C
	 * 
	 * @param value the byte
	 * @return the decremented byte
	 */
	private int dec8(int value)
	{
		int result = (value - 1) & 0xff;
		// H is set when the original low nibble was 0 (a borrow), and P/V only for 0x80 to 0x7f.
		f = (f & FLAG_C) | (SZP[result] & (FLAG_S | FLAG_Z)) | (((value & 0x0f) == 0) ? FLAG_H : 0)
			| ((value == 0x80) ? FLAG_PV : 0) | FLAG_N;
		return result;
	}
	/**
	 * Add two words for ADD HL/IX/IY,rr, setting H N C and leaving S Z P/V
	 * 
	 * @param first the first word
	 * @param second the second word
	 * @return the sum
	 */
	private int add16(int first, int second)
	{
		int result = first + second;
		// H is the carry out of bit 11, moved from bit 12 down to bit 4 by the shift. C is bit 16.
		// For example, 0x0fff + 0x0001 sets H only.
		f = (f & (FLAG_S | FLAG_Z | FLAG_PV)) | (((first ^ second ^ result) >> 8) & FLAG_H) | (result >> 16);
		return result & 0xffff;
	}
	/**
	 * ADC HL,rr or SBC HL,rr, setting all the flags
	 * 
	 * @param value the word to add or subtract
	 * @param subtract true for SBC
	 */
	private void adcSbc16(int value, boolean subtract)
	{
		int hl = (h << 8) | l;
		int result;
		int overflow;
		if (subtract)
		{
			result = hl - value - (f & FLAG_C);
			overflow = (hl ^ value) & (hl ^ result) & 0x8000;
		}
		else
		{
			result = hl + value + (f & FLAG_C);
			overflow = (hl ^ ~value) & (hl ^ result) & 0x8000;
		}
		// S comes from bit 15 and Z tests all 16 bits. A negative SBC result sets C through its
		// high bits.
		f = ((result >> 8) & FLAG_S) | (((result & 0xffff) == 0) ? FLAG_Z : 0)
			| (((hl ^ value ^ result) >> 8) & FLAG_H) | ((overflow != 0) ? FLAG_PV : 0)
			| (subtract ? FLAG_N : 0) | ((result >> 16) & FLAG_C);
		h = (result >> 8) & 0xff;
		l = result & 0xff;
	}
	/**
	 * Decimal adjust A after an addition or a subtraction
	 */
	private void daa()
	{
		int correction = 0;
		int carry = f & FLAG_C;
		int half;
		// The low-nibble and high-byte corrections are chosen from A before it changes. For
		// example, A = 0x9a after an add gives 0x66 and leaves 0x00 with C set.
		if ((f & FLAG_H) != 0 || (a & 0x0f) > 9)
		{
			correction = 0x06;
		}
		if (carry != 0 || a > 0x99)
		{
			correction |= 0x60;
			carry = FLAG_C;
		}
		if ((f & FLAG_N) != 0)
		{
			half = ((f & FLAG_H) != 0 && (a & 0x0f) < 6) ? FLAG_H : 0;
			a = (a - correction) & 0xff;
		}
		else
		{
			half = ((a & 0x0f) > 9) ? FLAG_H : 0;
			a = (a + correction) & 0xff;
		}
		f = SZP[a] | half | (f & FLAG_N) | carry;
	}
	/**
	 * Rotate or shift a byte by its index in a CB opcode (RLC RRC RL RR SLA SRA - SRL),
	 * setting S Z P/V from the result, C from the bit shifted out and H N to 0
	 * 
	 * @param op the operation index, not 6
	 * @param value the byte
	 * @return the rotated byte
	 */
	private int rotate(int op, int value)
	{
		int carry;
		int result;
		switch (op)
		{
			case 0: carry = value >> 7; result = (value << 1) | carry; break;
			case 1: carry = value & 1; result = (value >> 1) | (carry << 7); break;
			case 2: carry = value >> 7; result = (value << 1) | (f & FLAG_C); break;
			case 3: carry = value & 1; result = (value >> 1) | ((f & FLAG_C) << 7); break;
			case 4: carry = value >> 7; result = value << 1; break;
			case 5: carry = value & 1; result = (value >> 1) | (value & 0x80); break;
			default: carry = value & 1; result = value >> 1; break;
		}
		result &= 0xff;
		f = SZP[result] | carry;
		return result;
	}

	/* Unprefixed instructions (and DD / FD forms) */

	/**
	 * Execute an unprefixed opcode, with HL replaced by IX or IY after a prefix
	 * 
	 * @param op the opcode
	 * @throws ComputerException on a HALT or an undefined opcode
	 */
	private void executeMain(int op) throws ComputerException
	{
		int y = (op >> 3) & 7;
		int z = op & 7;
		switch (op >> 6)
		{
			case 0:
				executeBlock0(y, z);
				break;
			case 1:
				if (y == 6 && z == 6)
				{
					/* HALT : the program counter is left after the HALT */
					tStates += 4;
					throw new ComputerException(ComputerException.COMPUTER_PROCESSOR_HALT);
				}
				if (z == 6)
				{
					// After a prefix only the address uses IX or IY. The register loaded or stored
					// is still the real H or L, as usesIndexHalf rejects the other forms.
					setReg(y, read(operandAddress()));
					tStates += 7;
				}
				else if (y == 6)
				{
					write(operandAddress(), getReg(z));
					tStates += 7;
				}
				else
				{
					setReg(y, getReg(z));
					tStates += 4;
				}
				break;
			case 2:
				if (z == 6)
				{
					alu(y, read(operandAddress()));
					tStates += 7;
				}
				else
				{
					alu(y, getReg(z));
					tStates += 4;
				}
				break;
			default:
				executeBlock3(y, z);
				break;
		}
	}
	/**
	 * Execute an opcode from 0x00 to 0x3f
	 * 
	 * @param y bits 5-3 of the opcode
	 * @param z bits 2-0 of the opcode
	 */
	private void executeBlock0(int y, int z)
	{
		int p = y >> 1;
		boolean q = (y & 1) != 0;
		int value;
		int address;
		switch (z)
		{
			case 0:
				if (y == 0)
				{
					/* NOP */
					tStates += 4;
				}
				else if (y == 1)
				{
					/* EX AF,AF' */
					value = a; a = altA; altA = value;
					value = f; f = altF; altF = value;
					tStates += 4;
				}
				else if (y == 2)
				{
					/* DJNZ e */
					value = (byte) fetch();
					b = (b - 1) & 0xff;
					if (b != 0)
					{
						pc = (pc + value) & 0xffff;
						tStates += 13;
					}
					else
					{
						tStates += 8;
					}
				}
				else
				{
					/* JR e and JR cc,e */
					value = (byte) fetch();
					// y 4 to 7 map to the conditions NZ, Z, NC and C.
					if (y == 3 || condition(y - 4))
					{
						pc = (pc + value) & 0xffff;
						tStates += 12;
					}
					else
					{
						tStates += 7;
					}
				}
				break;
			case 1:
				if (q)
				{
					/* ADD HL,rr */
					setIndex(add16(getIndex(), getPair(p)));
					tStates += 11;
				}
				else
				{
					/* LD rr,nn */
					setPair(p, fetchWord());
					tStates += 10;
				}
				break;
			case 2:
				switch (y)
				{
					case 0: write((b << 8) | c, a); tStates += 7; break;
					case 1: a = read((b << 8) | c); tStates += 7; break;
					case 2: write((d << 8) | e, a); tStates += 7; break;
					case 3: a = read((d << 8) | e); tStates += 7; break;
					case 4: writeWord(fetchWord(), getIndex()); tStates += 16; break;
					case 5: setIndex(readWord(fetchWord())); tStates += 16; break;
					case 6: write(fetchWord(), a); tStates += 13; break;
					default: a = read(fetchWord()); tStates += 13; break;
				}
				break;
			case 3:
				/* INC rr and DEC rr */
				setPair(p, getPair(p) + (q ? -1 : 1));
				tStates += 6;
				break;
			case 4:
			case 5:
				/* INC r and DEC r */
				if (y == 6)
				{
					address = operandAddress();
					value = read(address);
					write(address, (z == 4) ? inc8(value) : dec8(value));
					tStates += 11;
				}
				else
				{
					value = getReg(y);
					setReg(y, (z == 4) ? inc8(value) : dec8(value));
					tStates += 4;
				}
				break;
			case 6:
				/* LD r,n */
				if (y == 6)
				{
					// The address is taken first because the displacement byte comes before the
					// immediate byte.
					address = operandAddress();
					if (index != INDEX_HL)
					{
						/* LD (IX+d),n takes 19 T-states, not 10 + 4 + 8 */
						tStates -= 3;
					}
					write(address, fetch());
					tStates += 10;
				}
				else
				{
					setReg(y, fetch());
					tStates += 7;
				}
				break;
			default:
				executeAccumulator(y);
				tStates += 4;
				break;
		}
	}
	/**
	 * Execute an accumulator and flag opcode (RLCA RRCA RLA RRA DAA CPL SCF CCF)
	 * 
	 * @param y bits 5-3 of the opcode
	 */
	private void executeAccumulator(int y)
	{
		// S, Z and P/V are captured before the rotate, which overwrites f. Afterwards, f & FLAG_C
		// is the rotated-out bit.
		int flags = f & (FLAG_S | FLAG_Z | FLAG_PV);
		switch (y)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				/* the accumulator rotates leave S Z P/V and clear H N */
				a = rotate(y, a);
				f = flags | (f & FLAG_C);
				break;
			case 4:
				daa();
				break;
			case 5:
				a ^= 0xff;
				// CPL keeps S, Z, P/V and C.
				f |= FLAG_H | FLAG_N;
				break;
			case 6:
				f = flags | FLAG_C;
				break;
			default:
				// CCF moves the old carry into H and inverts C. For example, C = 1 gives H = 1 and
				// C = 0.
				f = flags | (((f & FLAG_C) != 0) ? FLAG_H : FLAG_C);
				break;
		}
	}
	/**
	 * Execute an opcode from 0xc0 to 0xff
	 * 
	 * @param y bits 5-3 of the opcode
	 * @param z bits 2-0 of the opcode
	 * @throws ComputerException on an undefined opcode
	 */
	private void executeBlock3(int y, int z) throws ComputerException
	{
		int p = y >> 1;
		boolean q = (y & 1) != 0;
		int value;
		switch (z)
		{
			case 0:
				/* RET cc */
				if (condition(y))
				{
					pc = pop();
					tStates += 11;
				}
				else
				{
					tStates += 5;
				}
				break;
			case 1:
				if (!q)
				{
					/* POP rr */
					setPair2(p, pop());
					tStates += 10;
				}
				else if (p == 0)
				{
					/* RET */
					pc = pop();
					tStates += 10;
				}
				else if (p == 1)
				{
					/* EXX */
					value = b; b = altB; altB = value;
					value = c; c = altC; altC = value;
					value = d; d = altD; altD = value;
					value = e; e = altE; altE = value;
					value = h; h = altH; altH = value;
					value = l; l = altL; altL = value;
					tStates += 4;
				}
				else if (p == 2)
				{
					/* JP (HL) */
					pc = getIndex();
					tStates += 4;
				}
				else
				{
					/* LD SP,HL */
					sp = getIndex();
					tStates += 6;
				}
				break;
			case 2:
				/* JP cc,nn */
				value = fetchWord();
				if (condition(y))
				{
					pc = value;
				}
				tStates += 10;
				break;
			case 3:
				executeMisc(y);
				break;
			case 4:
				/* CALL cc,nn */
				value = fetchWord();
				if (condition(y))
				{
					push(pc);
					pc = value;
					tStates += 17;
				}
				else
				{
					tStates += 10;
				}
				break;
			case 5:
				if (!q)
				{
					/* PUSH rr */
					push(getPair2(p));
					tStates += 11;
				}
				else if (p == 0)
				{
					/* CALL nn */
					value = fetchWord();
					// The return address pushed is the one after the two operand bytes.
					push(pc);
					pc = value;
					tStates += 17;
				}
				else if (p == 2)
				{
					/* ED prefix : a DD or FD before it is ignored */
					index = INDEX_HL;
					executeED(fetchOpcode());
				}
				else
				{
					/* DD and FD are handled by execute */
					throw new ComputerException(ComputerException.COMPUTER_INVALID_OPCODE);
				}
				break;
			case 6:
				/* ALU A,n */
				alu(y, fetch());
				tStates += 7;
				break;
			default:
				/* RST p */
				push(pc);
				// For example, y = 7 gives 0x0038.
				pc = y << 3;
				tStates += 11;
				break;
		}
	}
	/**
	 * Execute the opcodes 0xc3, 0xcb, 0xd3, 0xdb, 0xe3, 0xeb, 0xf3 and 0xfb
	 * (JP nn, CB prefix, OUT (n),A, IN A,(n), EX (SP),HL, EX DE,HL, DI, EI)
	 * 
	 * @param y bits 5-3 of the opcode
	 * @throws ComputerException on an undefined CB opcode
	 */
	private void executeMisc(int y) throws ComputerException
	{
		int value;
		switch (y)
		{
			case 0:
				pc = fetchWord();
				tStates += 10;
				break;
			case 1:
				if (index == INDEX_HL)
				{
					executeCB(fetchOpcode(), (h << 8) | l);
				}
				else
				{
					/* DDCB d op : the displacement comes before the opcode */
					value = (getIndex() + (byte) fetch()) & 0xffff;
					executeCB(fetch(), value);
				}
				break;
			case 2:
				out(fetch(), a);
				tStates += 11;
				break;
			case 3:
				a = in(fetch());
				tStates += 11;
				break;
			case 4:
				/* EX (SP),HL */
				value = readWord(sp);
				writeWord(sp, getIndex());
				setIndex(value);
				tStates += 19;
				break;
			case 5:
				/* EX DE,HL (always HL, even after a prefix) */
				value = d; d = h; h = value;
				value = e; e = l; l = value;
				tStates += 4;
				break;
			case 6:
				iff1 = false;
				iff2 = false;
				tStates += 4;
				break;
			default:
				iff1 = true;
				iff2 = true;
				tStates += 4;
				break;
		}
	}

	/* CB prefixed instructions (and DDCB / FDCB) */

	/**
	 * Execute a CB opcode : rotates and shifts, BIT, RES and SET
	 * 
	 * @param op the opcode after the CB
	 * @param address the address of the memory operand, (HL) or (IX+d) / (IY+d)
	 * @throws ComputerException on an undefined opcode
	 */
	private void executeCB(int op, int address) throws ComputerException
	{
		int x = op >> 6;
		int y = (op >> 3) & 7;
		int z = op & 7;
		boolean indexed = (index != INDEX_HL);
		// This guarantees rotate never sees operation 6 and that indexed forms always act on
		// memory.
		if ((x == 0 && y == 6) || (indexed && z != 6))
		{
			/* SLL and the DDCB / FDCB forms that also load a register are undocumented */
			throw new ComputerException(ComputerException.COMPUTER_INVALID_OPCODE);
		}
		int value;
		if (z == 6)
		{
			value = read(address);
			tStates += indexed ? ((x == 1) ? 16 : 19) : ((x == 1) ? 12 : 15);
		}
		else
		{
			value = getReg(z);
			tStates += 8;
		}
		switch (x)
		{
			case 0:
				value = rotate(y, value);
				break;
			case 1:
				/* BIT b : Z and P/V from the bit, S for bit 7 set, H = 1, N = 0 */
				f = (f & FLAG_C) | FLAG_H | (((value & (1 << y)) == 0) ? (FLAG_Z | FLAG_PV) : 0)
					| ((y == 7) ? (value & FLAG_S) : 0);
				return;
			case 2:
				value &= ~(1 << y);
				break;
			default:
				value |= 1 << y;
				break;
		}
		if (z == 6)
		{
			write(address, value);
		}
		else
		{
			setReg(z, value);
		}
	}

	/* ED prefixed instructions */

	/**
	 * Execute an ED opcode
	 * 
	 * @param op the opcode after the ED
	 * @throws ComputerException on an opcode the Zilog manual does not define
	 */
	private void executeED(int op) throws ComputerException
	{
		int x = op >> 6;
		int y = (op >> 3) & 7;
		int z = op & 7;
		int p = y >> 1;
		boolean q = (y & 1) != 0;
		int value;
		// Only the 16 block opcodes (0xa0-0xa3, 0xa8-0xab, 0xb0-0xb3, 0xb8-0xbb) are accepted
		// outside x = 1.
		if (x == 2 && z <= 3 && y >= 4)
		{
			executeBlockInstruction(y, z);
			return;
		}
		if (x != 1)
		{
			throw new ComputerException(ComputerException.COMPUTER_INVALID_OPCODE);
		}
		switch (z)
		{
			case 0:
				/* IN r,(C) */
				if (y == 6) break;
				value = in(c);
				setReg(y, value);
				f = (f & FLAG_C) | SZP[value];
				tStates += 12;
				return;
			case 1:
				/* OUT (C),r */
				if (y == 6) break;
				out(c, getReg(y));
				tStates += 12;
				return;
			case 2:
				/* SBC HL,rr and ADC HL,rr */
				adcSbc16(getPair(p), !q);
				tStates += 15;
				return;
			case 3:
				/* LD (nn),rr and LD rr,(nn) */
				value = fetchWord();
				if (q)
				{
					setPair(p, readWord(value));
				}
				else
				{
					writeWord(value, getPair(p));
				}
				tStates += 20;
				return;
			case 4:
				/* NEG */
				if (y != 0) break;
				value = a;
				// A is cleared so sub8 computes 0 - value. For example, A = 0x01 gives 0xff with
				// C, and A = 0x80 gives 0x80 with P/V.
				a = 0;
				a = sub8(value, 0);
				tStates += 8;
				return;
			case 5:
				/* RETN and RETI */
				if (y > 1) break;
				// RETN (y = 0) copies IFF2 back into IFF1, while RETI leaves the flip-flops
				// unchanged.
				if (y == 0)
				{
					iff1 = iff2;
				}
				pc = pop();
				tStates += 14;
				return;
			// ED 46, ED 56 and ED 5E select modes 0, 1 and 2. Other y values are rejected.
			case 6:
				/* IM 0, IM 1, IM 2 */
				if (y == 0) interruptMode = 0;
				else if (y == 2) interruptMode = 1;
				else if (y == 3) interruptMode = 2;
				else break;
				tStates += 8;
				return;
			default:
				if (y >= 6) break;
				executeSpecial(y);
				return;
		}
		throw new ComputerException(ComputerException.COMPUTER_INVALID_OPCODE);
	}
	/**
	 * Execute LD I,A, LD R,A, LD A,I, LD A,R, RRD or RLD
	 * 
	 * @param y bits 5-3 of the opcode (0 to 5)
	 */
	private void executeSpecial(int y)
	{
		int value;
		int address = (h << 8) | l;
		switch (y)
		{
			case 0:
				i = a;
				tStates += 9;
				break;
			case 1:
				r = a;
				tStates += 9;
				break;
			case 2:
			case 3:
				a = (y == 2) ? i : r;
				// P/V shows IFF2, and H and N are cleared.
				f = (f & FLAG_C) | (SZP[a] & (FLAG_S | FLAG_Z)) | (iff2 ? FLAG_PV : 0);
				tStates += 9;
				break;
			case 4:
				/* RRD : A low nibble -> (HL) high nibble -> (HL) low nibble -> A low nibble */
				value = read(address);
				// write keeps only the low byte. For example, A = 0x12 and (HL) = 0x34 give (HL) =
				// 0x23 and A = 0x14.
				write(address, (a << 4) | (value >> 4));
				a = (a & 0xf0) | (value & 0x0f);
				f = (f & FLAG_C) | SZP[a];
				tStates += 18;
				break;
			default:
				/* RLD : A low nibble -> (HL) low nibble -> (HL) high nibble -> A low nibble */
				value = read(address);
				// For example, A = 0x12 and (HL) = 0x34 give (HL) = 0x42 and A = 0x13.
				write(address, (value << 4) | (a & 0x0f));
				a = (a & 0xf0) | (value >> 4);
				f = (f & FLAG_C) | SZP[a];
				tStates += 18;
				break;
		}
	}
	/**
	 * Execute a block instruction. A repeating form that has not finished moves the program
	 * counter back onto itself, so it runs again as the next instruction.
	 * 
	 * @param y bits 5-3 of the opcode : 4 increment, 5 decrement, 6 increment and repeat,
	 *          7 decrement and repeat
	 * @param z bits 2-0 of the opcode : 0 LD, 1 CP, 2 IN, 3 OUT
	 */
	private void executeBlockInstruction(int y, int z)
	{
		int step = ((y & 1) == 0) ? 1 : -1;
		int hl = (h << 8) | l;
		// BC is decremented before the test. A starting BC of 0 becomes 0xffff, so LDIR or CPIR
		// with BC = 0 runs 65536 times.
		int bc = (((b << 8) | c) - 1) & 0xffff;
		boolean again;
		int value;
		int de;
		int result;
		switch (z)
		{
			case 0:
				/* LDI LDD LDIR LDDR */
				de = (d << 8) | e;
				write(de, read(hl));
				de = (de + step) & 0xffff;
				d = de >> 8;
				e = de & 0xff;
				setPair(0, bc);
				// P/V means "BC still non-zero after this step". For example, BC = 1 on entry
				// leaves BC = 0 and P/V clear. H and N are cleared.
				f = (f & (FLAG_S | FLAG_Z | FLAG_C)) | ((bc != 0) ? FLAG_PV : 0);
				again = (bc != 0);
				break;
			case 1:
				/* CPI CPD CPIR CPDR */
				value = read(hl);
				result = a - value;
				setPair(0, bc);
				f = (f & FLAG_C) | (SZP[result & 0xff] & (FLAG_S | FLAG_Z)) | ((a ^ value ^ result) & FLAG_H)
					| ((bc != 0) ? FLAG_PV : 0) | FLAG_N;
				// CPIR and CPDR stop on a match (A equal to the byte) or when BC reaches 0,
				// whichever comes first.
				again = (bc != 0) && ((result & 0xff) != 0);
				break;
			case 2:
				/* INI IND INIR INDR */
				write(hl, in(c));
				// B is the count for the I/O block forms, not BC. B = 1 ends after one byte, and B
				// = 0 wraps to 0xff and runs 256 times.
				b = (b - 1) & 0xff;
				f = (f & FLAG_C) | (SZP[b] & (FLAG_S | FLAG_Z)) | FLAG_N;
				again = (b != 0);
				break;
			default:
				/* OUTI OUTD OTIR OTDR */
				value = read(hl);
				// The byte is read before B is decremented, and C, not BC, selects the port.
				b = (b - 1) & 0xff;
				out(c, value);
				f = (f & FLAG_C) | (SZP[b] & (FLAG_S | FLAG_Z)) | FLAG_N;
				again = (b != 0);
				break;
		}
		// HL steps after the transfer in every form: up for LDI/CPI/INI/OUTI (y = 4 or 6) and down
		// for the D forms.
		hl = (hl + step) & 0xffff;
		h = hl >> 8;
		l = hl & 0xff;
		if (y >= 6 && again)
		{
			// Rewinds over the ED and opcode bytes so the repeat runs as a fresh instruction.
			// Pacing and the caller run between iterations. A repeat costs 21 T-states and the
			// final pass 16, matching 4 for the prefix fetch plus the opcode.
			pc = (pc - 2) & 0xffff;
			tStates += 21;
		}
		else
		{
			tStates += 16;
		}
	}
}
