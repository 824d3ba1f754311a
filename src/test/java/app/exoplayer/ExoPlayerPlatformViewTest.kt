/*
 * Drives the native player view through MainActivity's real wiring. A local HTTP server records
 * each request path with its X-Token header. dart, opened on the activity's messenger, records
 * every event the view sends and acknowledges it, while send calls into the view and records each
 * reply. Events come from a playback thread, so tests poll with until, which keeps running the
 * main looper until a condition holds. Every test disposes its views, and the server stops after
 * each test.
 */
package app.exoplayer

import android.os.Looper
import androidx.media3.ui.AspectRatioFrameLayout
import callback.Reply
import channel.Channel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import univers.plus.com.MainActivity

@RunWith(RobolectricTestRunner::class)
class ExoPlayerPlatformViewTest {
    private val requests = Collections.synchronizedList(ArrayList<String>())
    /**
     * Port 0 takes any free port, and base reads back the one that was bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests += "$path ${exchange.requestHeaders.getFirst("X-Token")}"
            // Holding /slow for 300 ms keeps a request open while a view is disposed.
            if (path == "/slow") Thread.sleep(300)
            // /list.m3u8 answers with a one-segment HLS playlist and every other path with the
            // bytes "media"; /missing sends them with status 404.
            val body = (if (path == "/list.m3u8") "#EXTM3U\n#EXTINF:4,\na.ts\n" else "media").toByteArray()
            exchange.sendResponseHeaders(if (path == "/missing") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Named VIEW_TYPE plus "_0", matching the id 0 that create always passes.
     */
    private val dart = Channel(activity.messenger, "nimirik/native_exoplayer_0", true)
    private val events = ArrayList<Pair<String, Any?>>()
    private val answers = ArrayList<Any?>()

    init {
        dart.setMethodCallHandler { call, result ->
            events += call.method as String to call.arguments
            result.success(null)
        }
    }

    @After
    fun stop() = server.stop(0)

    private fun create(args: Any?) = activity.registry.create(activity, MainActivity.VIEW_TYPE, 0, args) as ExoPlayerPlatformView

    private fun send(method: String, args: Any? = null) = dart.invokeMethod(method, args, object : Reply {
        override fun success(result: Any?) {
            answers += result
        }

        override fun notImplemented() {
            answers += "not implemented"
        }
    })

    /**
     * The timeout is checked before each idle, so a condition still false after 5 s fails with the
     * events so far in the message. The sleep gives the playback thread time to post.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out; events: $events", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun state(buffering: Boolean, playing: Boolean, ready: Boolean) =
        "state" to mapOf("buffering" to buffering, "playing" to playing, "ready" to ready)

    @Test
    fun aSourceThatAnswers200PlaysWithTheCreationArgsAndPauses() {
        // The header with an empty name is expected to be dropped, so only X-Token t1 reaches the
        // server.
        val view = create(mapOf("url" to "$base/ok", "headers" to mapOf("X-Token" to "t1", "" to "dropped"), "volume" to 0.5, "fit" to "cover"))
        until { events.size == 4 }
        // Buffering comes first, then ready, then playing and ready together, then a playing-only
        // update.
        assertEquals(
            listOf(state(true, false, false), "ready" to null, state(false, true, true), "state" to mapOf("playing" to true)),
            events,
        )
        assertEquals(listOf("/ok t1"), requests)
        assertEquals(0.5f, view.player.volumeLevel)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.playerView.resizeMode)
        send("pause")
        // There is no until here, so the pause event must already have arrived during send.
        assertEquals("state" to mapOf("playing" to false), events.last())
        view.dispose()
    }

    @Test
    fun creationWithoutAUrlOrWithArgsThatAreNoMapLeavesThePlayerIdle() {
        val view = create("not a map")
        // Playback state 1, which the test name calls idle, shows that no source was set.
        assertEquals(1, view.player.playbackState.state)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.playerView.resizeMode)
        view.dispose()
        val blank = create(mapOf("url" to " "))
        shadowOf(Looper.getMainLooper()).idle()
        // A blank url counts as none: no request and no event, even after the looper runs.
        assertEquals(listOf<Any>(), events + requests)
        blank.dispose()
    }

    @Test
    fun commandsSetVolumeFitAndSourceAndUnknownOnesAreNotImplemented() {
        val view = create(null)
        send("setVolume", mapOf("volume" to 1.5))
        // 1.5 is expected to be clamped to 1.
        assertEquals(1f, view.player.volumeLevel)
        send("setVolume", mapOf("volume" to 0.25))
        assertEquals(0.25f, view.player.volumeLevel)
        send("setFit", mapOf("fit" to "cover"))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.playerView.resizeMode)
        send("setFit", mapOf("fit" to "fill"))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.playerView.resizeMode)
        send("setFit", mapOf("fit" to "other"))
        // An unknown fit falls back to FIT.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.playerView.resizeMode)
        send("seek")
        // The five handled commands each answered null, and seek found no handler.
        assertEquals(listOf(null, null, null, null, null, "not implemented"), answers)
        send("setSource", mapOf("url" to "$base/list.m3u8", "headers" to mapOf("X-Token" to "t2")))
        until { events.lastOrNull() == "state" to mapOf("playing" to true) }
        assertEquals(listOf("/list.m3u8 t2"), requests)
        view.dispose()
    }

    @Test
    fun retryStartsFromTheFurthestPositionAndANewSourceFromTheStart() {
        val view = create(mapOf("url" to "$base/ok"))
        until { view.player.playbackState.playing }
        // After the looper clock runs 3 s of playback, retry is expected to resume at 3000 ms, the
        // furthest position reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        send("retry")
        assertEquals(3000L, view.player.currentPosition())
        until { view.player.playbackState.playing }
        send("setSource", mapOf("url" to "$base/ok"))
        assertEquals(0L, view.player.currentPosition())
        view.dispose()
    }

    @Test
    fun errorsAreSentWithTheirCategoryAndThenRetried() {
        val view = create(mapOf("url" to "$base/missing"))
        // A second request shows that the failed source was retried.
        until { requests.size >= 2 }
        val error = events.first { it.first == "error" }.second as Map<*, *>
        assertEquals(mapOf("category" to "source", "message" to "Source error", "errorCode" to 2004, "errorCodeName" to "ERROR_CODE_IO_BAD_HTTP_STATUS", "responseCode" to 404), error)
        val afterError = events.subList(events.indexOfFirst { it.first == "error" }, events.size)
        // After the error, the state drops to all false, and then buffering resumes for the retry.
        assertEquals(listOf("error" to error, state(false, false, false), state(true, false, false)), afterError.take(3))
        view.dispose()

        // The socket closes at once, so nothing listens on that port and the request fails to
        // connect.
        val port = ServerSocket(0).use { it.localPort }
        events.clear()
        create(mapOf("url" to "http://127.0.0.1:$port/x")).apply {
            until { events.any { it.first == "error" } }
            dispose()
        }
        assertEquals("connection", (events.first { it.first == "error" }.second as Map<*, *>)["category"])

        events.clear()
        // /ok.m3u8 answers "media", which is no playlist, so the failure falls outside both the
        // source and the connection categories.
        create(mapOf("url" to "$base/ok.m3u8")).apply {
            until { events.any { it.first == "error" } }
            dispose()
        }
        assertEquals(listOf("unknown", 3002), (events.first { it.first == "error" }.second as Map<*, *>).let { listOf(it["category"], it["errorCode"]) })
    }

    @Test
    fun afterDisposeNoEventComesTheHandlerIsDetachedAndThePlaybackThreadEnds() {
        val view = create(mapOf("url" to "$base/slow"))
        val sent = events.size
        view.dispose()
        // This is longer than /slow's 300 ms delay, so a late answer would have posted its event
        // by now.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        send("play")
        assertEquals(sent, events.size)
        // The only reply is not implemented, which shows that the view's handler is off the
        // channel.
        assertEquals(listOf("not implemented"), answers)
        // The playback thread must end within 2 s of dispose.
        view.player.worker.looper.thread.join(2000)
        assertFalse(view.player.worker.looper.thread.isAlive)
    }
}
