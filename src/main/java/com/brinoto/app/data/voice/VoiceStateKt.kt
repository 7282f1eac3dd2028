@file:JvmName("VoiceStateKt")

package com.brinoto.app.data.voice

/**
 * Empty for Connecting, Failed and Disconnected; only joined states hold members.
 */
val VoiceState.membersOrEmpty: List<Member>
    get() = when (this) {
        is VoiceState.JoinedIdle -> members
        is VoiceState.Transmitting -> members
        is VoiceState.Listening -> members
        else -> emptyList()
    }

/**
 * Unlike members, Connecting already reports its channel.
 */
val VoiceState.channelOrNull: String?
    get() = when (this) {
        is VoiceState.Connecting -> channel
        is VoiceState.JoinedIdle -> channel
        is VoiceState.Transmitting -> channel
        is VoiceState.Listening -> channel
        else -> null
    }
