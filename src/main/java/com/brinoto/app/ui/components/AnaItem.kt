/*
 * Holds one item's three text fields plus a Kind tag; meta defaults to an empty string.
 */
package com.brinoto.app.ui.components

data class AnaItem(val what: String, val detail: String, val meta: String = "", val kind: Kind) {
    enum class Kind { Applied, Avoided, Included, Inactive }
}
