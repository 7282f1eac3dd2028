// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android.style.layers

data class PropertyValue<T>(val name: String, val value: T)

abstract class Layer(val id: String) {
    private val props = LinkedHashMap<String, PropertyValue<*>>()

    /** The latest value given for each property name. */
    val properties: List<PropertyValue<*>> get() = props.values.toList()

    protected fun keep(values: Array<out PropertyValue<*>>) = values.forEach { props[it.name] = it }
}

class LineLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg properties: PropertyValue<*>): LineLayer = apply { keep(properties) }
}

class CircleLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg properties: PropertyValue<*>): CircleLayer = apply { keep(properties) }
}

/**
 * Every property here is a plain PropertyValue, whereas MapLibre returns layout values for
 * line-cap and line-join and paint values for the others.
 */
object PropertyFactory {
    @JvmStatic fun lineColor(color: Int): PropertyValue<Int> = PropertyValue("line-color", color)
    @JvmStatic fun lineWidth(value: Float): PropertyValue<Float> = PropertyValue("line-width", value)
    @JvmStatic fun lineCap(value: String): PropertyValue<String> = PropertyValue("line-cap", value)
    @JvmStatic fun lineJoin(value: String): PropertyValue<String> = PropertyValue("line-join", value)
    @JvmStatic fun circleRadius(value: Float): PropertyValue<Float> = PropertyValue("circle-radius", value)
    @JvmStatic fun circleColor(color: Int): PropertyValue<Int> = PropertyValue("circle-color", color)
}
