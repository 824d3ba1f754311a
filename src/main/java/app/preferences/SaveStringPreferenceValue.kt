/*
 * Also hands the store, key and value straight to PreferenceStore.putString.
 */
package app.preferences

suspend fun SaveStringPreferenceValue(
    preferenceStore: PreferenceStore,
    key: String,
    value: String
) = PreferenceStore.putString(preferenceStore, key, value)
