package net.lornemex.processor;

/**
 * Class ComputerException is used to hold the exceptions that occur within the
 * Nascom base computer.
 */

public class ComputerException extends Exception {
    /**
     * These are the message texts for the exception, so callers can compare getMessage against
     * them.
     */
    public  static final    String      COMPUTER_INVALID_OPCODE = "Invalid opcode detected";
    public  static final    String      COMPUTER_UNIMPLEMENTED_OPCODE = "Unimplemented opcode detected";
    public  static final    String      COMPUTER_INVALID_REGISTER = "Invalid register value detected";
    public  static final    String      COMPUTER_PROCESSOR_HALT = "The processor has halted";

    /**
     * Class ComputerException represents exceptions with Computer operations.
     */

    public  ComputerException () {}

    /**
     * The message is expected to be one of the constants above.
     */
    public  ComputerException (String message) {
        super(message);
    }
} /* class ComputerException */
