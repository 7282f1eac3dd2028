package com.brinoto.app.ui.components

/** Party panel tabs. */
internal enum class PartyTab(val label: String) {
    /**
     * Declaration order sets each entry's ordinal.
     */
    Members("MEMBERS"),
    Pins("PINS"),
    Chat("CHAT")
}
