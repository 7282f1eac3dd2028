/*
 * A private one-flag holder with a single needsAnim field, visible only within this file.
 */
package com.brinoto.app.ui.components

private data class CamDelta(val needsAnim: Boolean)
