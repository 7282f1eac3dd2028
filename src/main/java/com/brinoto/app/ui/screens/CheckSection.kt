/*
 * Holds a titled group of text items, kept in list order.
 */
package com.brinoto.app.ui.screens

internal data class CheckSection(val title: String, val items: List<String>)
