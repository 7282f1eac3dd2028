package com.brinoto.app.ui.components

/** Party panel tabs. */
private enum class PartyTab(val label: String) {
    /**
     * Private to this file. Declaration order sets each entry's ordinal.
     */
    Members("MEMBERS"),
    Pins("PINS"),
    Chat("CHAT")
}
