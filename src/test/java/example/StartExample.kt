/*
 * Runs under Robolectric like the tests, so the real activity, view factory and channels are used,
 * but it only prints and asserts nothing. All of its input comes from System properties.
 */
package example

import android.os.Looper
import callback.Reply
import channel.Channel
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import univers.plus.com.MainActivity

/**
 * The README's start command, not part of the test run. MainActivity is created through its
 * lifecycle; then this plays the Dart side: it asks the host's registry for view 0 with the
 * creation args of -Dview (JSON), sends the player channel each call of -Dcalls ("name" or
 * "name {json args}", separated by ';'), lets the main looper run -Dwait ms after each, prints
 * every result and event, disposes the view and asks the info channel for "getInfo".
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val player = Channel(activity.messenger, "nimirik/native_exoplayer_0", true)
        player.setMethodCallHandler { call, result ->
            println("event ${call.method} ${call.arguments}")
            result.success(null)
        }
        // Without -Dview the args are "{}", which becomes an empty map rather than null.
        val view = activity.registry.create(activity, MainActivity.VIEW_TYPE, 0, args(System.getProperty("view", "{}")))
        runLooper()
        // Blank entries left by stray or trailing semicolons are skipped.
        for (spec in System.getProperty("calls", "").split(';').map(String::trim).filter(String::isNotEmpty)) {
            val name = spec.substringBefore(' ')
            // A name with no space after it gives "" as its args text, which args turns into null.
            player.invokeMethod(name, args(spec.substringAfter(' ', "")), printer(name))
            runLooper()
        }
        view.dispose()
        println("disposed")
        Channel(activity.messenger, MainActivity.INFO_CHANNEL, true).invokeMethod("getInfo", null, printer("getInfo"))
    }

    /**
     * Each 50 ms pass both advances the looper clock and sleeps, so posted timers and
     * playback-thread messages progress for -Dwait ms, 1500 by default.
     */
    private fun runLooper() {
        val end = System.currentTimeMillis() + System.getProperty("wait", "1500").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun printer(name: String) = object : Reply {
        override fun success(result: Any?) = println("$name -> $result")

        override fun notImplemented() = println("$name -> not implemented")
    }

    private fun args(json: String): Any? = if (json.isBlank()) null else value(JSONObject(json))

    /**
     * Every number becomes a Double, so "volume":1 arrives as 1.0. JSONObject.NULL becomes null,
     * and a JSON array passes through unchanged.
     */
    private fun value(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { value(value.get(it)) }
        is Number -> value.toDouble()
        JSONObject.NULL -> null
        else -> value
    }
}
