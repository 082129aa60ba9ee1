package net.lornemex.processor;

/**
 * Class Utility holds the conversions between values and the hex strings
 * that the Nascom files and windows use.
 */

public class Utility {

    /**
     * The getWord method gives a value as 4 upper-case hex digits.
     *
     * @param   value The value to convert, taken to 16 bits.
     * @return  The 4 hex digits.
     */

    public String getWord (int value) {
        // Setting bit 16 forces a fifth digit so leading zeros survive, and substring drops it:
        // 0x2A gives "1002a", then "002A".
        return Integer.toHexString((value & 0xffff) | 0x10000).substring(1).toUpperCase();
    } /* method getWord */

    /**
     * The getByte method gives a value as 2 upper-case hex digits.
     *
     * @param   value The value to convert, taken to 8 bits.
     * @return  The 2 hex digits.
     */

    public String getByte (int value) {
        // Bit 8 does the same for 2 digits: 0x5 gives "105", then "05".
        return Integer.toHexString((value & 0xff) | 0x100).substring(1).toUpperCase();
    } /* method getByte */

    /**
     * The getHexValue method gives the value of a string of hex digits.
     *
     * @param   hex The hex digits, upper or lower case.
     * @return  The value of the digits.
     */

    public int getHexValue (String hex) {
        // Throws NumberFormatException on an empty or non-hex string. A leading sign is accepted.
        return Integer.parseInt(hex, 16);
    } /* method getHexValue */

} /* class Utility */
