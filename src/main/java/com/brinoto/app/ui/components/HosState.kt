/*
 * A three-level status, Ok, Warn or Over, that carries no data.
 */
package com.brinoto.app.ui.components

enum class HosState { Ok, Warn, Over }
