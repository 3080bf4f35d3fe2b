package data.db

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

// Coroutine context element carrying the dispatcher to run database work on
class ContextElement : CoroutineContext.Element {
    /**
     * When null, CoroutineRunner falls back to the database dispatchers.
     */
    var context: ContinuationInterceptor? = null

    override val key: CoroutineContext.Key<ContextElement>
        get() = Key

    /**
     * Companion doubles as the Key, enabling coroutineContext[ContextElement] lookup.
     */
    companion object Key :
        CoroutineContext.Key<ContextElement>
}
