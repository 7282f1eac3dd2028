/*
 * Four tab choices; declaration order sets each constant's ordinal and entries order.
 */
package com.brinoto.app.ui.screens

internal enum class DtTab { HOS, IFTA, FUEL, PRETRIP }
