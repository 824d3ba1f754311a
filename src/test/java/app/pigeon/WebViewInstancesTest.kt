/*
 * Checks how web view instances are made and looked up. A kind-0 PigeonDispatcher holding i_2 is
 * given an identifier, after which the view sits in the registrar's InstanceRegistry under that
 * identifier, and ViewFactory wraps the instance found under its creation id. A second test checks
 * which failing replies from Dart reach the log.
 */
package app.pigeon

import a2.PigeonProxyApiRegistrar
import a2.f_2
import a2.h_2
import a2.i_2
import a2.o_2
import app.exoplayer.ViewFactory
import callback.Reply
import instances.InstanceRegistry
import instances.ViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewInstancesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The reply is read straight after k returns, so a reply given later would be missed and null
     * returned.
     */
    private fun create(api: i_2, identifier: Long): Any? {
        var reply: Any? = null
        PigeonDispatcher(api, 0).k(listOf(identifier), object : Reply {
            override fun success(result: Any?) {
                reply = result
            }

            override fun notImplemented() {}
        })
        return reply
    }

    @Test
    fun anInstanceThatKMakesIsTheViewThatTheFactoryFinds() {
        val manager = InstanceRegistry()
        val api = i_2(PigeonProxyApiRegistrar(context, manager))
        // Success is a one-element list holding null.
        assertEquals(listOf(null), create(api, 7L))
        val view = ViewFactory(manager).create(context, 0, 7) as ViewWrapper
        assertTrue(view.getView() is o_2)
        assertSame(manager.getInstance(7L), view.getView())

        val failure = create(api, 7L) as List<*>
        // A duplicate identifier answers with a list of the exception's simple name, its toString,
        // and a string holding the cause and stack trace.
        assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: Identifier has already been added: 7"), failure.take(2))
        assertTrue((failure[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"))
        // An id with no instance, or a null id, makes the factory throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ViewFactory(manager).create(context, 0, 8) }
        assertThrows(IllegalStateException::class.java) { ViewFactory(manager).create(context, 0, null) }
    }

    @Test
    fun repliesFromDartReportFailuresWithClassAndIdentifier() {
        PigeonDispatcher(f_2(41L), 23).p(listOf("bad-code", "boom", null))
        PigeonDispatcher(f_2(42L), 27).p("no list")
        PigeonDispatcher(f_2(43L), 24).p(listOf(null))
        PigeonDispatcher(h_2(44L), 22).p(listOf("code", "gone", null))
        // Only three lines are expected. The one-null reply to kind 24 counts as success and logs
        // nothing, and a reply that is not a list is reported as a channel error.
        assertEquals(
            listOf(
                "Failed to create new Dart proxy instance of AndroidMessage: 41. bad-code: boom",
                "Failed to create new Dart proxy instance of CookieManager: 42. channel-error: Unable to establish connection on channel: " +
                    "'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                "Failed to remove Dart strong reference with identifier: 44",
            ),
            ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg },
        )
    }
}
