// Stand-in for AndroidX DataStore's preferences key and edit: an edit copies the current
// preferences, applies the update to the copy and hands it back for the store to keep.
package prefs

import kotlin.coroutines.Continuation

class PreferenceKey(val name: String)

/**
 * The continuation is ignored: the edit runs at once, without suspending.
 */
class EditTransform(
    private val update: (MutableMap<String, Any?>) -> Unit,
    continuation: Continuation<*>?,
) : (Map<String, Any?>) -> Map<String, Any?> {
    override fun invoke(current: Map<String, Any?>): Map<String, Any?> = HashMap(current).also(update)
}
