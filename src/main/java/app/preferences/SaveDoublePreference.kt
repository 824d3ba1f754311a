/*
 * Stores a Double under key by sending an update for PreferenceKey(key) to the context's data
 * store.
 */
package app.preferences

import prefs.EditTransform
import prefs.PreferenceKey

suspend fun SaveDoublePreference(
    key: String,
    preferenceStore: PreferenceStore,
    value: Double
) {
    preferenceStore.context.dataStoreOf()
        .updateData(EditTransform(DoubleUpdate(PreferenceKey(key), value, null), null))
}
