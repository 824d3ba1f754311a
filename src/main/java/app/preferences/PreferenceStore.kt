/*
 * Writes string preferences through one cached store per app: putString wraps a ValueUpdate for
 * the key in an EditTransform and passes it to updateData of the store that dataStoreOf returns.
 * The typed update classes take a key and a value and apply them as ValueUpdate does.
 */
package app.preferences

import android.content.Context

import core.MessengerStore

import java.io.File

import kotlin.coroutines.Continuation

import prefs.EditTransform
import prefs.PreferenceKey

/**
 * The app's preferences, kept in one data store per app under the app's files directory.
 */
class PreferenceStore(val context: Context) {
    companion object {
        suspend fun putString(store: PreferenceStore, key: String, value: String) {
            store.context.dataStoreOf().updateData(EditTransform(ValueUpdate(PreferenceKey(key), value), null))
        }
    }
}

private val stores = HashMap<File, MessengerStore>()

/** The app's one preferences store; a store made later for the same app reads its file back. */
fun Context.dataStoreOf(): MessengerStore {
    val file = File(filesDir, "datastore/settings.preferences_pb")
    // The lock makes concurrent first calls share one new store, and getOrPut returns the cached
    // one on every later call.
    return synchronized(stores) { stores.getOrPut(file) { MessengerStore(file) } }
}

/** Sets one value under its key in the preferences being edited. */
open class ValueUpdate(private val key: PreferenceKey, private val value: Any) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(preferences: MutableMap<String, Any?>) {
        // An existing entry under the same name is overwritten, so the last update for a key wins.
        preferences[key.name] = value
    }
}

// The continuation is the caller's; setting a value does not suspend, so it goes unused.
class BooleanUpdate(key: PreferenceKey, value: Boolean, continuation: Continuation<Unit>?) : ValueUpdate(key, value)

class DoubleUpdate(key: PreferenceKey, value: Double, continuation: Continuation<Unit>?) : ValueUpdate(key, value)

class LongUpdate(key: PreferenceKey, value: Long, continuation: Continuation<Unit>?) : ValueUpdate(key, value)
