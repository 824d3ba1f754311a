/*
 * Saves one value through each saver, overwriting position once. It then expects both the cached
 * store from dataStoreOf and a fresh MessengerStore on the same file to hold the same six values.
 */
package app.preferences

import core.MessengerStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceSaversTest {
    @Test
    fun eachSaverStoresItsValueAndAStoreMadeAfreshReadsThemBack() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val store = PreferenceStore(context)
        // The Boolean, Double and Long savers take the key first, while the String savers take the
        // store first.
        SaveBooleanPreference("autoplay", store, true)
        SaveDoublePreference("volume", store, 0.75)
        SaveLongPreference("position", store, 42L)
        SaveStringPreference(store, "url", "http://a")
        SaveStringPreferenceEntry(store, "fit", "cover")
        SaveStringPreferenceValue(store, "token", "t")
        // A second save under position replaces 42 with 7.
        SaveLongPreference("position", store, 7L)
        val expected = mapOf("autoplay" to true, "volume" to 0.75, "position" to 7L, "url" to "http://a", "fit" to "cover", "token" to "t")
        assertEquals(expected, context.dataStoreOf().data)
        assertEquals(expected, MessengerStore(File(context.filesDir, "datastore/settings.preferences_pb")).data)
    }
}
