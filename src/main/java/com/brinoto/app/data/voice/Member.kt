/*
 * Immutable value pairing a member id with a nickname, compared by both fields.
 */
package com.brinoto.app.data.voice

data class Member(val id: String, val nick: String)
