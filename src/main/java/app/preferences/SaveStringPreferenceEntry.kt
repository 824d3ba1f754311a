/*
 * Writes the string the same way, through PreferenceStore.putString with unchanged arguments.
 */
package app.preferences

suspend fun SaveStringPreferenceEntry(
    preferenceStore: PreferenceStore,
    key: String,
    value: String
) = PreferenceStore.putString(preferenceStore, key, value)
