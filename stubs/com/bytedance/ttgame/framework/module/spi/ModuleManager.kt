// Stand-in for the host's service registry, which the game SDK provides at run time. The host (or
// the example and tests) registers its services here; the voice module looks them up by type.
package com.bytedance.ttgame.framework.module.spi

import java.util.concurrent.ConcurrentHashMap

object ModuleManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    /** What the host registered for that type, or null. */
    fun <T> getService(type: Class<T>): T? = type.cast(services[type])
}
