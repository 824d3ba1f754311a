/*
 * Passes the store, key and value unchanged to PreferenceStore.putString.
 */
package app.preferences

suspend fun SaveStringPreference(
    preferenceStore: PreferenceStore,
    key: String,
    value: String
) = PreferenceStore.putString(preferenceStore, key, value)
