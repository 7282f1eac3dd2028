/*
 * A two-value mode switch, Drive or Overview, that carries no data.
 */
package com.brinoto.app.ui.components

enum class MapMode { Drive, Overview }
