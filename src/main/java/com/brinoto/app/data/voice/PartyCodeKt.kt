@file:JvmName("PartyCodeKt")

package com.brinoto.app.data.voice

/** Top-level shortcut for [PartyCode.generate]. */
fun generatePartyCode(): String = PartyCode.generate()
