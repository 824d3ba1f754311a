package app.preferences

import core.MessengerStore

import prefs.EditTransform
import prefs.PreferenceKey

/**
 * Stores one long under key through an edit of the context's data store.
 */
suspend fun SaveLongPreference(
    key: String,
    preferenceStore: PreferenceStore,
    value: Long
) {
    (preferenceStore.context.dataStoreOf() as MessengerStore)
        .updateData(EditTransform(LongUpdate(PreferenceKey(key), value, null), null))
}
