/*
 * One row holding whole-number miles and fractional gallons beside its st and name.
 */
package com.brinoto.app.ui.screens

internal data class IftaRow(val st: String, val name: String, val miles: Int, val gallons: Double)
