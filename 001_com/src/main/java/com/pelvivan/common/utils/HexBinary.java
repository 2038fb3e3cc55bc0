/*
 * Converts between strings of 0 and 1 characters and uppercase hexadecimal text, four bits per hex
 * digit, and offers helpers for strings of logic values where X and Z may also appear. The two
 * lookup methods are exact inverses of each other, and binaryToHex and hexToBinary apply them one
 * group at a time. Inversion and merging work character by character, and the validators test each
 * character against an allowed set.
 */
package com.pelvivan.common.utils;

public final class HexBinary
{

    /**
     * Only an exact four-character group of 0s and 1s maps to a digit; anything else, such as a
     * group containing X, gives null.
     */
    private static String nibbleToHex(String binary)
    {

        if (binary.equals("0000")) return "0";
        else if (binary.equals("0001")) return "1";
        else if (binary.equals("0010")) return "2";
        else if (binary.equals("0011")) return "3";
        else if (binary.equals("0100")) return "4";
        else if (binary.equals("0101")) return "5";
        else if (binary.equals("0110")) return "6";
        else if (binary.equals("0111")) return "7";
        else if (binary.equals("1000")) return "8";
        else if (binary.equals("1001")) return "9";
        else if (binary.equals("1010")) return "A";
        else if (binary.equals("1011")) return "B";
        else if (binary.equals("1100")) return "C";
        else if (binary.equals("1101")) return "D";
        else if (binary.equals("1110")) return "E";
        else if (binary.equals("1111")) return "F";
        else
            return null;
    }

    /**
     * Accepts only the digits and uppercase A to F; lowercase letters and any other text give
     * null.
     */
    private static String hexDigitToNibble(String hexDigit)
    {

        if (hexDigit.equals("0")) return "0000";
        else if (hexDigit.equals("1")) return "0001";
        else if (hexDigit.equals("2")) return "0010";
        else if (hexDigit.equals("3")) return "0011";
        else if (hexDigit.equals("4")) return "0100";
        else if (hexDigit.equals("5")) return "0101";
        else if (hexDigit.equals("6")) return "0110";
        else if (hexDigit.equals("7")) return "0111";
        else if (hexDigit.equals("8")) return "1000";
        else if (hexDigit.equals("9")) return "1001";
        else if (hexDigit.equals("A")) return "1010";
        else if (hexDigit.equals("B")) return "1011";
        else if (hexDigit.equals("C")) return "1100";
        else if (hexDigit.equals("D")) return "1101";
        else if (hexDigit.equals("E")) return "1110";
        else if (hexDigit.equals("F")) return "1111";
        else
            return null;
    }

    private static String binaryToHex(String binary, boolean decorator)
    {
        String hex = "";
        // Reads groups of four from the left, so the length must be a multiple of four or
        // substring runs past the end. 10100011 gives A3, or A3h with the decorator.
        for (int i = 0; i < binary.length(); i += 4)
        {
            hex = hex + nibbleToHex(binary.substring(i, i + 4));
        }
        return hex + (decorator ? "h" : "");
    }

    private static String hexToBinary(String hex)
    {
        String binary = "";
        for (int i = 0; i < hex.length(); i++)
        {
            // Each hex digit expands to exactly four bits, so 3F gives 00111111 and the output is
            // four times as long as the input.
            binary = binary + hexDigitToNibble(hex.substring(i, i + 1));
        }
        return binary;
    }

    private static boolean isHexString(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            // Only digits and uppercase A to F pass. An empty string passes because the loop never
            // runs.
            if ((value.charAt(i) != '0') & (value.charAt(i) != '1') & (value.charAt(i) != '2')
                    & (value.charAt(i) != '3') & (value.charAt(i) != '4') & (value.charAt(i) != '5')
                    & (value.charAt(i) != '6') & (value.charAt(i) != '7') & (value.charAt(i) != '8')
                    & (value.charAt(i) != '9') & (value.charAt(i) != 'A') & (value.charAt(i) != 'B')
                    & (value.charAt(i) != 'C') & (value.charAt(i) != 'D') & (value.charAt(i) != 'E')
                    & (value.charAt(i) != 'F')) return false;
        }
        return true;
    }

    private static boolean isBinaryString(String value, boolean mode)
    {
        for (int i = 0; i < value.length(); i++)
        {
            // X is allowed only when mode is true, so 10X1 passes with mode true and fails with
            // mode false. An empty string passes.
            if ((value.charAt(i) != '1') & (value.charAt(i) != '0') & !((value.charAt(i) == 'X') & mode))
                return false;
        }
        return true;
    }

    private static String invertBinary(String data)
    {
        String inverse = "";
        for (int i = 0; i < data.length(); i++)
        {
            // Swaps 0 and 1 and copies any other character unchanged, so 1X0 becomes 0X1.
            inverse = data.charAt(i) == '0' ? inverse + "1" : data.charAt(i) == '1' ? inverse + "0" : inverse + data.charAt(i);
        }
        return inverse;
    }

    private static char mergeBits(char char1, char char2, byte type)
    {
        // Type 4 keeps the first bit and type 3 the second, ahead of every other rule. After that,
        // equal bits merge to themselves and Z gives way to the other bit.
        if (type == 4) return char1;
        if (type == 3) return char2;
        if (char1 == char2) return char1;
        if (char1 == 'Z') return char2;
        if (char2 == 'Z') return char1;
        // Under type 1 a 0 beats 1 or X, and under any other type a 1 beats 0 or X. Every other
        // mix gives X, for example 1 with X under type 1.
        if (type == 1)
        {
            if ((char1 == '1') & (char2 == '0')) return '0';
            if ((char1 == '0') & (char2 == '1')) return '0';
            if ((char1 == '0') & (char2 == 'X')) return '0';
            if ((char1 == 'X') & (char2 == '0')) return '0';
        }
        else
        {
            if ((char1 == '1') & (char2 == '0')) return '1';
            if ((char1 == '0') & (char2 == '1')) return '1';
            if ((char1 == '1') & (char2 == 'X')) return '1';
            if ((char1 == 'X') & (char2 == '1')) return '1';
        }
        return 'X';
    }

    /**
     * Builds the result by concatenation, so repeatChar('0', 3) gives 000, and a count of zero or
     * less gives an empty string.
     */
    private static String repeatChar(char c, int count)
    {
        String result = "";
        for (int i = 0; i < count; i++)
        {
            result = result + c;
        }
        return result;
    }
}
