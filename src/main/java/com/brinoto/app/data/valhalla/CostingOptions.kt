/*
 * Serializable costing options holding an optional truck costing section.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.Serializable

/**
 * The null default lets input without truck costing still deserialize.
 */
@Serializable
data class CostingOptions(val truck: TruckCosting? = null)
