/*
 * Represents a route lookup as idle, loading, loaded with a RouteState, or failed with a message.
 */
package com.brinoto.app.data.route

sealed interface RouteStatus {
    data object Idle : RouteStatus
    data object Loading : RouteStatus
    data class Loaded(val r: RouteState) : RouteStatus
    data class Failed(val msg: String) : RouteStatus
}
