package com.zendemex.library.livebus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Event bus over LiveData: one [Observable] per key. Events are posted from any thread and delivered
 * on the main thread; an observer only receives the events posted after it subscribed.
 */
object LiveEventBus {
    private val bus = HashMap<String, Observable<*>>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): Observable<T> = synchronized(bus) {
        // There is one Observable per key for the life of the process. A second caller using the
        // same key with another type is not checked here.
        bus.getOrPut(key) { Observable<T>() } as Observable<T>
    }

    class Observable<T> internal constructor() {
        private class Event<T>(val version: Int, val value: T)

        private val liveData = MutableLiveData<Event<T>>()
        private val main = Handler(Looper.getMainLooper())

        @Volatile
        private var version = 0

        /**
         * The version is bumped on the main thread, the same thread wrap reads it on, so numbering
         * follows delivery order.
         */
        fun post(value: T) = onMain { liveData.value = Event(++version, value) }

        fun observe(owner: LifecycleOwner, observer: Observer<T>) = onMain { liveData.observe(owner, wrap(observer)) }

        fun observeForever(observer: Observer<T>) = onMain { liveData.observeForever(wrap(observer)) }

        private fun wrap(observer: Observer<T>): Observer<Event<T>> {
            // This is the version at subscribe time. LiveData replays its latest value on observe,
            // and that value fails the check, so only later posts arrive.
            val since = version
            return Observer { event -> if (event.version > since) observer.onChanged(event.value) }
        }

        private fun onMain(block: () -> Unit) {
            // Runs inline on the main thread; from other threads it posts, and posted blocks run
            // in the order they were posted.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
        }
    }
}
