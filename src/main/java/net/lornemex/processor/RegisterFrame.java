/*
 * Shows Z80 register values in a read-only window. The constructor lays out labelled text fields
 * and makes the frame visible. Each showRegisters call then pulls values from a Z80 object and
 * rewrites every field. The frame keeps no register state of its own; the fields hold only the
 * text from the last call.
 */
package net.lornemex.processor;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.lornemex.microprocessor.Z80;

/**
 * Thin wrapper around a JFrame which displays the Z80 processor registers.
 */
public class RegisterFrame extends JFrame {

	/**
	 * Formats register numbers into the text shown in the fields.
	 */
	Utility utility = new Utility();

	JTextField AF = new JTextField(4);

	JTextField BC = new JTextField(4);

	JTextField DE = new JTextField(4);

	JTextField HL = new JTextField(4);

	JTextField AF_ = new JTextField(4);

	JTextField BC_ = new JTextField(4);

	JTextField DE_ = new JTextField(4);

	JTextField HL_ = new JTextField(4);

	JTextField IX = new JTextField(4);

	JTextField IY = new JTextField(4);

	JTextField SP = new JTextField(4);

	JTextField PC = new JTextField(4);

	public RegisterFrame() {
		setTitle("Z80 Processor Registers");
		setBounds(0, 0, 280, 200);
		Container contentPane = getContentPane();
		// GridLayout fills cells left to right, row by row, so each group of five add calls below
		// forms one row: the main-register label, its field, an empty spacer label, the alternate
		// label and the alternate field. Six such rows fill the 6 by 5 grid, so changing the order
		// of the add calls moves fields.
		GridLayout grid = new GridLayout(6, 5);
		contentPane.setLayout(grid);

		contentPane.add(new JLabel("  AF "));
		contentPane.add(AF);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("AF'"));
		contentPane.add(AF_);

		contentPane.add(new JLabel("  BC "));
		contentPane.add(BC);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("BC'"));
		contentPane.add(BC_);

		contentPane.add(new JLabel("  DE "));
		contentPane.add(DE);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("DE'"));
		contentPane.add(DE_);

		contentPane.add(new JLabel("  HL "));
		contentPane.add(HL);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("HL'"));
		contentPane.add(HL_);

		contentPane.add(new JLabel("  IX "));
		contentPane.add(IX);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("SP "));
		contentPane.add(SP);

		contentPane.add(new JLabel("  IY "));
		contentPane.add(IY);
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel("PC "));
		contentPane.add(PC);

		// Disabling the fields stops the user from editing them, so only showRegisters changes
		// their text.
		AF.setEnabled(false);
		BC.setEnabled(false);
		DE.setEnabled(false);
		HL.setEnabled(false);
		AF_.setEnabled(false);
		BC_.setEnabled(false);
		DE_.setEnabled(false);
		HL_.setEnabled(false);
		IX.setEnabled(false);
		IY.setEnabled(false);
		SP.setEnabled(false);
		PC.setEnabled(false);

		// Clicking close leaves the window open; the frame can only be hidden or disposed from
		// code.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Update the values of all processor registers, based upon values supplied
	 * in the z80 object.
	 * 
	 * @param z80
	 *            Z80 object containing reference to Z80 processor.
	 */
	public void showRegisters(Z80 z80) {
		// AF is built from two separate byte reads, A then F, joined so that A's text comes first.
		// The other pairs are read as whole 16-bit values.
		AF.setText(utility.getByte(z80.getRegisterValue("A"))
				+ utility.getByte(z80.getRegisterValue("F")));

		AF_.setText(utility.getByte(z80.getRegisterValue("A_ALT"))
				+ utility.getByte(z80.getRegisterValue("F_ALT")));

		BC.setText(utility.getWord(z80.getRegisterValue("BC")));
		DE.setText(utility.getWord(z80.getRegisterValue("DE")));
		HL.setText(utility.getWord(z80.getRegisterValue("HL")));

		BC_.setText(utility.getWord(z80.getRegisterValue("BC_ALT")));
		DE_.setText(utility.getWord(z80.getRegisterValue("DE_ALT")));
		HL_.setText(utility.getWord(z80.getRegisterValue("HL_ALT")));

		IX.setText(utility.getWord(z80.getRegisterValue("IX")));
		IY.setText(utility.getWord(z80.getRegisterValue("IY")));

		SP.setText(utility.getWord(z80.getRegisterValue("SP")));
		PC.setText(utility.getWord(z80.getRegisterValue("PC")));
	}

}
