/*
 * Holds two fixed Loc points, each tagged "break" with an uppercase label.
 */
package com.brinoto.app.data.route

import com.brinoto.app.data.valhalla.Loc

object TestRoute {
    val Queens = Loc(40.7255421, -73.7919066, "break", "QUEENS NY")
    val LukensDr = Loc(39.685772, -75.5475966,  "break", "LUKENS DR DE")
}
