package com.brinoto.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking

/**
 * Simulates a process restart of a DataStore-backed object (AppSettings, TruckProfileRepository):
 * waits for its pending writes, drops its store and in-memory state, calls init() and waits for the load.
 */
@Suppress("UNCHECKED_CAST")
internal fun restart(obj: Any, storeField: String, state: Map<String, Any>, init: () -> Unit) {
    fun field(name: String) = obj.javaClass.getDeclaredField(name).apply { isAccessible = true }
    val job = (field("scope").get(obj) as CoroutineScope).coroutineContext.job
    fun settle() = runBlocking { job.children.toList().joinAll() }
    settle()
    field(storeField).set(obj, null)
    state.forEach { (name, v) -> (field(name).get(obj) as MutableStateFlow<Any>).value = v }
    init()
    settle()
}
