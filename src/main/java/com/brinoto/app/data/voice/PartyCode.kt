/*
 * Makes and normalizes short party codes. generate returns four letters, a hyphen and two digits,
 * such as ABCD-23. canonicalize strips everything but letters and digits and uppercases.
 */
package com.brinoto.app.data.voice

import java.security.SecureRandom

object PartyCode {
    // 4 letters from [A-HJ-NP-Z] (no I/O) followed by 2 digits from [2-9].
    private val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray()
    private val DIGITS = "23456789".toCharArray()
    private val random = SecureRandom()

    fun generate(): String {
        // 24 letters in four places and 8 digits in two give 24^4 * 64 = 21,233,664 codes.
        val letters = CharArray(4) { LETTERS[random.nextInt(LETTERS.size)] }
        val d1 = DIGITS[random.nextInt(DIGITS.size)]
        val d2 = DIGITS[random.nextInt(DIGITS.size)]
        return "${letters.concatToString()}-$d1$d2"
    }

    fun canonicalize(raw: String): String {
        // For example "abcd-23" becomes "ABCD23", so the hyphen that generate adds is removed.
        return raw.filter { it.isLetterOrDigit() }.uppercase()
    }
}

/** Top-level shortcut for [PartyCode.generate]. */
fun generatePartyCode(): String = PartyCode.generate()
