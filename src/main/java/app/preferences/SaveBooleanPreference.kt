/*
 * Stores a Boolean under key by sending an update for PreferenceKey(key) to the context's data
 * store.
 */
package app.preferences

import prefs.EditTransform
import prefs.PreferenceKey

suspend fun SaveBooleanPreference(
    key: String,
    preferenceStore: PreferenceStore,
    value: Boolean
) {
    preferenceStore.context.dataStoreOf()
        .updateData(EditTransform(BooleanUpdate(PreferenceKey(key), value, null), null))
}
