/*
 * Projects the container's map view onto the car head unit's drawing surface. Each arriving
 * surface gets a virtual display sized to it and a Presentation holding a freshly built map view.
 * The two fields hold only the current pair.
 */
package com.brinoto.app.car

import android.app.Presentation
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.util.Log
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Draws [mapContainer]'s map onto the car surface through a VirtualDisplay and a
 * Presentation.
 *
 * serviceLifecycle drives [DefaultLifecycleObserver.onCreate] (registering the
 * surface callback) and [DefaultLifecycleObserver.onDestroy] (cleaning up the map);
 * [onSurfaceAvailable]/[onSurfaceDestroyed] create/tear down the VirtualDisplay and
 * the Presentation that hosts the map View.
 */
class CarMapRenderer(
    private val carContext: CarContext,
    serviceLifecycle: Lifecycle,
) : SurfaceCallback, DefaultLifecycleObserver {
    val mapContainer = CarMapContainer(carContext)
    private var virtualDisplay: VirtualDisplay? = null
    private var presentation: Presentation? = null

    init {
        // If the lifecycle has already passed created when this observer is added, onCreate is
        // dispatched right away, so registration is not missed.
        serviceLifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        try {
            (carContext.getCarService(CarContext.APP_SERVICE) as AppManager).setSurfaceCallback(this)
        } catch (e: Exception) {
            Log.e("CarMapRenderer", "setSurfaceCallback failed", e)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mapContainer.cleanUp()
        presentation?.dismiss()
        presentation = null
        virtualDisplay?.release()
        virtualDisplay = null
    }

    override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
        // The virtual display matches the surface's width, height and dpi, so the Presentation
        // fills the surface exactly. Flags 0 make it a private display.
        val displayManager = carContext.getSystemService(DisplayManager::class.java)!!
        val newDisplay = displayManager.createVirtualDisplay(
            "BrinoToCarDisplay",
            surfaceContainer.width,
            surfaceContainer.height,
            surfaceContainer.dpi,
            surfaceContainer.surface,
            0,
        )
        virtualDisplay = newDisplay
        val newPresentation = Presentation(carContext, newDisplay.display)
        // Each surface gets a new view from setupMap, which replaces the container's view
        // reference at once and its map reference once the map is ready.
        val mapView = mapContainer.setupMap()
        newPresentation.setContentView(mapView)
        newPresentation.show()
        presentation = newPresentation
    }

    override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
        // The Presentation is dismissed before its display is released. The map container itself
        // is cleaned only in onDestroy.
        presentation?.dismiss()
        presentation = null
        virtualDisplay?.release()
        virtualDisplay = null
    }
}
