package com.zendemex.library.router.impl.service

import com.zendemex.library.router.DGComponent
import com.zendemex.library.router.RouterTable
import com.zendemex.library.router.support.AutoInitializer

/**
 * Serves one instance per service interface from the router's table; an [AutoInitializer] is
 * initialised with the application when it is created.
 */
object DGServiceManager {

    private val instances = HashMap<Class<*>, Any>()

    @JvmStatic
    fun <T> get(serviceClass: Class<T>): T? {
        // One lock covers lookup, creation and init, so two threads never create or initialise the
        // same service twice.
        synchronized(instances) {
            instances[serviceClass]?.let { return serviceClass.cast(it) }
            val service = RouterTable.createService(serviceClass) ?: return null
            instances[serviceClass] = service
            val app = DGComponent.application
            // Before init there is no application. The service is then cached and never
            // initialised, even after init.
            if (service is AutoInitializer && app != null) {
                service.init(app)
            }
            return service
        }
    }

    @JvmStatic
    fun <T> requiredGet(serviceClass: Class<T>): T =
        get(serviceClass) ?: throw IllegalStateException("no service for ${serviceClass.name}")
}
