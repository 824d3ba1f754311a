/*
 * Exercises PigeonDispatcher directly. The int after its first argument picks the role an instance
 * plays. For several of those kinds, each test checks what reaches the objects passed in or the
 * Robolectric log.
 */
package app.pigeon

import A.n_2
import L0.a_2
import L0.h_2
import N.E_2
import N.G_2
import N.J_2
import N.N_2
import N.a0_2
import U.D_2
import V.k_2
import app.exoplayer.ConverterFunction
import core.CallOutcome
import g0.w_2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HostCallbacksTest {
    @Test
    fun keyEventRepliesGiveTheHandledFlag() {
        val handled = ArrayList<Boolean>()
        // A kind-6 dispatcher wraps a kind-0 one that holds the y_2 callback, and each reply is
        // expected to end in one call of c.
        val reply = PigeonDispatcher(PigeonDispatcher(I1.y_2 { handled += it }, 0), 6)
        reply.p(JSONObject("{\"handled\":true}"))
        reply.p(null)
        reply.p(JSONObject("{\"other\":1}"))
        // A JSON with handled true gives true. Both a null reply and a JSON without the key give
        // false, and exactly one of these two logs an unpacking error.
        assertEquals(listOf(true, false, false), handled)
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").count { it.msg.startsWith("Unable to unpack JSON message") })
    }

    @Test
    fun playerListenerEventsReachTheirListenerMethods() {
        val calls = ArrayList<Any?>()
        val listener = object : N_2 {
            override fun d(value: E_2) { calls += value }
            override fun n(value: a0_2) { calls += value }
            override fun C(value: P.c_2) { calls += value }
            override fun E(value: G_2) { calls += value }
            override fun v(cues: List<*>) { calls.add(cues) }
        }
        val error = E_2()
        val payloads = listOf(error, a0_2(), P.c_2(), G_2(), listOf("cue"))
        // Kinds 8, 9, 10, 12 and 13 each call the one listener method that takes their payload.
        listOf(8, 9, 10, 12, 13).zip(payloads).forEach { (kind, payload) -> PigeonDispatcher(payload, kind).a(listener) }
        // Kind 11 reaches d with the E_2 inside the D_2, so error appears twice in calls.
        PigeonDispatcher(D_2(D_2.Info(error)), 11).a(listener)
        assertEquals(payloads + error, calls)

        val view = k_2().apply { x = 10; y = 20 }
        val size = J_2()
        PigeonDispatcher(size, 15).a(view)
        // Kind 16 adds g and e to x and y: 10 + 3 = 13 and 20 + 4 = 24.
        PigeonDispatcher(U.h_2(3, 4), 16).a(view)
        PigeonDispatcher(null, null, w_2("data"), null, false).a(view)
        assertEquals(listOf(size, 13, 24, "data"), listOf(view.n, view.x, view.y, view.v))
        // Kind 14 accepts a k_2 but throws ClassCastException for a listener, so the receiver's
        // type depends on the kind.
        PigeonDispatcher(null, 14).a(view)
        assertThrows(ClassCastException::class.java) { PigeonDispatcher(null, 14).a(listener) }
        assertEquals(18, PigeonDispatcher(null, "p", 5L).kind)
    }

    @Test
    fun subtitleCuesBecomeSamplesWrittenFromTheSeekTimeOn() {
        // With j at 2000, the cue at 1000 goes only into c, while the one at 2000 goes into both c
        // and output.
        val extractor = h_2().apply { j = 2_000 }
        val cues = PigeonDispatcher(extractor, 3)
        cues.accept(a_2(listOf("early"), 1_000, 500))
        cues.accept(a_2(listOf("late"), 2_000, 500))
        assertEquals(listOf(1_000L, 2_000L), extractor.c.map { it.timeUs })
        assertEquals(listOf(2_000L), extractor.output.map { it.timeUs })
        // The sample data equals n_2.o of the cue list and the a_2's third value, and it changes
        // when either of them changes.
        assert(extractor.c[0].data.contentEquals(n_2.o(listOf("early"), 500)))
        assertFalse(n_2.o(listOf("a"), 500).contentEquals(n_2.o(listOf("b"), 500)))
        assertFalse(n_2.o(listOf("a"), 500).contentEquals(n_2.o(listOf("a"), 600)))

        val unset = h_2()
        PigeonDispatcher(unset, 3).accept(a_2(listOf("any"), 0, 1))
        assertEquals(1, unset.output.size)
        val forwarded = ArrayList<a_2>()
        val event = a_2(emptyList<Any>(), 0, 0)
        PigeonDispatcher(w1.D_2 { forwarded += it }, 4).accept(event)
        assertEquals(listOf(event), forwarded)
    }

    @Test
    fun applyAndBHandBackTheirCastTypesAndTheConverterFormatsBytes() {
        val value = I0.u_2()
        assertSame(value, PigeonDispatcher(null, 0).apply(value))
        val payload = J2.c_2()
        assertSame(payload, PigeonDispatcher(payload, 0).b(null))
        assertThrows(ClassCastException::class.java) { PigeonDispatcher(null, 0).apply("text") }

        // ConverterFunction(0) gives two uppercase hex digits per byte, so -1 gives FF rather than
        // a signed value.
        assertEquals(listOf("0A", "FF"), listOf(10.toByte(), (-1).toByte()).map { ConverterFunction(0).apply(it) })
        listOf(1, 2, 3, 9).forEach { assertNull(ConverterFunction(it).apply(CallOutcome())) }
        assertThrows(ClassCastException::class.java) { ConverterFunction(1).apply("text") }
    }
}
