/*
 * Runs a Room database callable from a coroutine and returns its result. If the database is
 * already in a transaction, the callable runs inline. Otherwise it runs on the dispatcher held by
 * a ContextElement in the current coroutine context, falling back to Room's transaction executor
 * or query executor. execute suspends on a GlobalScope job so that cancelling the caller also
 * cancels the SQLite CancellationSignal. executeWithContext only switches context.
 */
package data.db

import android.os.Build
import android.os.CancellationSignal

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteCompat

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import java.util.concurrent.Callable

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CoroutineRunner {

    companion object {
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, signal: CancellationSignal?, callable: Callable<R>): R {
            // Inside an open transaction, the callable runs on the current thread with no
            // dispatcher switch.
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }

            // Use the transaction dispatcher if we are on a transaction coroutine, otherwise
            // use the database dispatchers.
            val context = coroutineContext[ContextElement]?.context ?: if (inTransaction) {
                db.transactionExecutor.asCoroutineDispatcher()
            } else {
                db.queryExecutor.asCoroutineDispatcher()
            }

            // The launched job resumes the caller with the callable's result, or with its
            // exception.
            return suspendCancellableCoroutine { continuation ->
                val job = GlobalScope.launch(context) {
                    try {
                        continuation.resume(callable.call())
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                    }
                }
                // When cancelled, the caller cancels the signal, if one was given, to stop the
                // running query, and then cancels the job. The API check guards the API 16 cancel
                // call.
                continuation.invokeOnCancellation {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        signal?.let { SupportSQLiteCompat.Api16Impl.cancel(it) }
                    }
                    job.cancel()
                }
            }
        }


        @JvmStatic
        suspend fun <R> executeWithContext(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R {
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }

            // Use the transaction dispatcher if we are on a transaction coroutine, otherwise
            // use the database dispatchers.
            val context = coroutineContext[ContextElement]?.context ?: if (inTransaction) {
                db.transactionExecutor.asCoroutineDispatcher()
            } else {
                db.queryExecutor.asCoroutineDispatcher()
            }

            // No signal is used here, so cancellation cannot stop a callable that is already
            // running.
            return withContext(context) {
                callable.call()
            }
        }
    }

}
