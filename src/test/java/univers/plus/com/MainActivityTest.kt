/*
 * Checks the info channel against the machine running the test. The expected reply is built from
 * the first interface that is up, not loopback and has an IPv4 address, with "" for each field
 * when there is none, so the test holds on any host. Any other method must be not implemented.
 */
package univers.plus.com

import callback.Reply
import channel.Channel
import java.net.Inet4Address
import java.net.NetworkInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val info = Channel(activity.messenger, MainActivity.INFO_CHANNEL, true)

    @Test
    fun getInfoAnswersWithTheFirstUpNonLoopbackIpv4Interface() {
        val iface = NetworkInterface.getNetworkInterfaces().asSequence()
            .firstOrNull { it.isUp && !it.isLoopback && it.inetAddresses.asSequence().any { a -> a is Inet4Address } }
        val expected = mapOf(
            "ip" to (iface?.inetAddresses?.asSequence()?.first { it is Inet4Address }?.hostAddress ?: ""),
            "mac" to (iface?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""),
            "interface" to (iface?.name ?: ""),
        )
        assertEquals(listOf(expected), call("getInfo"))
    }

    @Test
    fun anyOtherMethodOnTheInfoChannelIsNotImplemented() {
        assertEquals(listOf("not implemented"), call("getVersion"))
    }

    /**
     * Keeps whatever reply arrives during invokeMethod; an empty list means that none came at
     * once.
     */
    private fun call(method: String): List<Any?> {
        val answers = ArrayList<Any?>()
        info.invokeMethod(method, null, object : Reply {
            override fun success(result: Any?) {
                answers += result
            }

            override fun notImplemented() {
                answers += "not implemented"
            }
        })
        return answers
    }
}
