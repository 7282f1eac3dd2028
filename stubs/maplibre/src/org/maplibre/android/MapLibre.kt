// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor() {
    companion object {
        private val instance = MapLibre()

        /** Nothing to initialise without the native renderer; returns the one instance. */
        @JvmStatic
        fun getInstance(context: Context): MapLibre = instance
    }
}
