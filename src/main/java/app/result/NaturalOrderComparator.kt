package app.result

import java.text.Collator
import java.util.Locale

/**
 * Natural order: digit runs compare as numbers, so "a2" sorts before "a10".
 */
class NaturalOrderComparator : Comparator<String> {

    override fun compare(s1: String, s2: String): Int {
        var str1Pointer = 0

        var str2Pointer = 0

        var result: Int

        while (true) {
            var thisChar = charAt(s1, str1Pointer)

            var thatChar = charAt(s2, str2Pointer)

            // skip leading zeros, counting them
            var thisZeros = 0
            while (thisChar == '0') {
                if (thisChar == '0') {
                    thisZeros++
                } else {
                    thisZeros = 0
                }
                thisChar = charAt(s1, ++str1Pointer)
            }

            var thatZeros = 0
            while (thatChar == '0') {
                if (thatChar == '0') {
                    thatZeros++
                } else {
                    thatZeros = 0
                }
                thatChar = charAt(s2, ++str2Pointer)
            }

            // process run of digits
            if (Character.isDigit(thisChar) && Character.isDigit(thatChar)) {
                // Only the leading digits of each rest are compared. If they tie, the loop goes on
                // character by character through the same digits.
                result = compareDigitRuns(s1.substring(str1Pointer), s2.substring(str2Pointer))

                if (result != 0) {
                    return result
                }
            }

            // spaces are compared as '\u00ff'
            if (Character.isSpaceChar(thisChar)) {
                thisChar = '\u00ff'
            }

            if (Character.isSpaceChar(thatChar)) {
                thatChar = '\u00ff'
            }

            // Example: "a" against "a00" skips two zeros at the end and returns -2.
            if (thisChar == '\u0000' && thatChar == '\u0000') {
                // Both strings ended: compare by the zeros skipped last
                return thisZeros - thatZeros
            }

            // When the characters differ, an English collator on those two characters alone
            // decides the result, not their code values.
            if (thisChar.compareTo(thatChar) < 0) {
                return Collator.getInstance(Locale.ENGLISH).compare(thisChar.toString(), thatChar.toString())
            } else if (thisChar.compareTo(thatChar) > 0) {
                return Collator.getInstance(Locale.ENGLISH).compare(thisChar.toString(), thatChar.toString())
            }

            str1Pointer++

            str2Pointer++
        }
    }

    private fun charAt(s: String, i: Int): Char {
        return if (i >= s.length) {
            0.toChar()
        } else s[i]
    }

    /**
     * Compares the runs of digits at the start of [a] and [b].
     */
    private fun compareDigitRuns(a: String, b: String): Int {
        var bias = 0

        var ia = 0

        var ib = 0

        while (true) {
            /* The longest run of digits wins.  That aside, the greatest
               value wins, but we can't know that it will until we've scanned
               both numbers to know that they have the same magnitude, so we
               remember it in BIAS. */

            val ca = charAt(a, ia)
            val cb = charAt(b, ib)

            // A longer digit run always wins, whatever the bias. For "2" against "10", the bias is
            // +1, but "2" ends first, so the result is -1.
            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
                return bias
            } else if (!Character.isDigit(ca)) {
                return -1
            } else if (!Character.isDigit(cb)) {
                return +1
            } else if (ca == '\u0000' && cb == '\u0000') {
                return bias
            }

            // Only the first differing digit sets the bias. For "12" against "13" it becomes -1
            // and is returned when both runs end.
            if (bias == 0) {
                if (ca.compareTo(cb) < 0) {
                    bias = -1
                } else if (ca.compareTo(cb) > 0) {
                    bias = +1
                }
            }

            ia++
            ib++
        }
    }
}
