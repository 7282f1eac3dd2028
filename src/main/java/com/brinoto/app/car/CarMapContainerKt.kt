@file:JvmName("CarMapContainerKt")

package com.brinoto.app.car

import org.maplibre.android.geometry.LatLng

/**
 * Initial camera target, shown until the first position update moves the camera.
 */
internal val DEFAULT_CENTER = LatLng(40.7282, -73.7949)

internal const val STYLE_URI = "asset://style/positron-mono.json"

/**
 * The same ids are used by addSource/addLayer in setupMap and by the getSourceAs lookups, so they
 * must stay in step.
 */
internal const val ROUTE_SRC_ID = "car-route-source"
internal const val ROUTE_ID = "car-route-line"
internal const val USER_SRC_ID = "car-user-source"
internal const val USER_RING_ID = "car-user-ring"
internal const val USER_DOT_ID = "car-user-dot"
