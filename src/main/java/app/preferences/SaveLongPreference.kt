/*
 * Stores a Long under key by sending an update for PreferenceKey(key) to the context's data store.
 */
package app.preferences

import prefs.EditTransform
import prefs.PreferenceKey

suspend fun SaveLongPreference(
    key: String,
    preferenceStore: PreferenceStore,
    value: Long
) {
    preferenceStore.context.dataStoreOf()
        .updateData(EditTransform(LongUpdate(PreferenceKey(key), value, null), null))
}
