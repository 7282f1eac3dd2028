/*
 * Models a voice session as a closed set of states; the three joined states share the same fields,
 * which two extension properties read without callers matching each state.
 */
package com.brinoto.app.data.voice

sealed interface VoiceState {
    data object Disconnected : VoiceState
    data class Connecting(val channel: String) : VoiceState
    data class JoinedIdle(
        val channel: String,
        val memberId: String,
        val you: Member,
        val members: List<Member>,
    ) : VoiceState
    data class Transmitting(
        val channel: String,
        val memberId: String,
        val you: Member,
        val members: List<Member>,
    ) : VoiceState
    /**
     * Only Listening adds a talker to the shared joined fields.
     */
    data class Listening(
        val channel: String,
        val memberId: String,
        val you: Member,
        val members: List<Member>,
        val talker: Member,
    ) : VoiceState
    data class Failed(val msg: String) : VoiceState
}

/**
 * Disconnected, Connecting and Failed give an empty list.
 */
val VoiceState.membersOrEmpty: List<Member>
    get() = when (this) {
        is VoiceState.JoinedIdle -> members
        is VoiceState.Transmitting -> members
        is VoiceState.Listening -> members
        else -> emptyList()
    }

/**
 * Connecting also has a channel, so only Disconnected and Failed give null.
 */
val VoiceState.channelOrNull: String?
    get() = when (this) {
        is VoiceState.Connecting -> channel
        is VoiceState.JoinedIdle -> channel
        is VoiceState.Transmitting -> channel
        is VoiceState.Listening -> channel
        else -> null
    }
