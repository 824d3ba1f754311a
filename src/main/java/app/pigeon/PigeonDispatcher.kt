/*
 * Routes callbacks from several interfaces through one class, where the kind fixed at construction
 * picks the branch each callback takes with the stored payload. a() writes values from the payload
 * into the object it is given, accept() feeds timed events into a sample store, and p() decodes
 * channel replies: either a JSON key-event result, or a list whose length tells an error from a
 * success. onMethodCall answers "getInfo" with the first IPv4 address, MAC and name of a network
 * interface. k() passes an identifier to a handler and replies with the same three-field error
 * list that p() reads. Most callbacks cast payload to the type their kind expects, so a mismatched
 * kind and payload fails with ClassCastException.
 */
package app.pigeon

import A.n_2

import I0.u_2

import I1.y_2

import L0.g_2

import N.E_2
import N.G_2
import N.J_2
import N.N_2
import N.a0_2

import Q.i_2

import S1.m_2

import U.D_2
import U.h_2

import V.k_2

import a2.o_2

import android.util.Log

import callback.Reply

import calls.CallHandler

import g0.r
import g0.w_2

import java.io.IOException
import java.net.NetworkInterface

import org.json.JSONException
import org.json.JSONObject

import util.Holder

// Shared callback object: [kind] selects what each callback method does with [payload].
class PigeonDispatcher(@JvmField val payload: Any?, @JvmField val kind: Int) :
    Q.d_2,
    i_2,
    m_2,
    S1.c_2,
    H2.b_2,
    v1.e_2,
    CallHandler {

    /**
     * Builds a kind-17 instance that holds data, so a() later copies data.a into the given
     * object's v field.
     */
    constructor(source: V.a_2?, info: r?, data: w_2?, error: IOException?, canceled: Boolean) : this(data, 17)

    /**
     * source is not used; payload and kind are stored as given.
     */
    constructor(source: V.a_2?, payload: Any?, kind: Int) : this(payload, kind)

    /**
     * Sets kind to 18, which no branch below names, so a() and p() run their else branches and
     * accept() hands the event to payload as w1.D_2.
     */
    constructor(source: V.a_2?, payload: Any?, value: Long) : this(payload, 18)

    /**
     * Kinds 8 to 13 call a different N_2 method with the payload, and 15 to 17 write into a k_2;
     * any other kind only casts o to k_2, which throws if o is another type.
     */
    override fun a(o: Any?) {
        when (kind) {
            8 -> (o as N_2).d(payload as E_2)
            9 -> (o as N_2).n(payload as a0_2)
            10 -> (o as N_2).C(payload as P.c_2)
            11 -> {
                // Unlike kind 8, which passes the payload itself, this passes the value nested at
                // p.m.N_3 to the same d method.
                val p = payload as D_2
                (o as N_2).d(p.m.N_3)
            }

            12 -> (o as N_2).E(payload as G_2)
            13 -> (o as N_2).v(payload as List<*>)
            15 -> {
                (o as k_2).n = payload as J_2
            }

            16 -> {
                val listener = o as k_2
                val delta = payload as h_2
                // Adds to the current values rather than replacing them: with x = 10, y = 5, g = 3
                // and e = -2, the result is x = 13 and y = 3.
                listener.x += delta.g
                listener.y += delta.e
            }

            17 -> {
                (o as k_2).v = (payload as w_2).a
            }

            else -> o as k_2
        }
    }

    /**
     * Ignores kind and payload and returns the argument cast to u_2.
     */
    override fun apply(o: Any?): Any = o as u_2

    /**
     * Ignores the container and kind and returns the payload cast to J2.c_2.
     */
    override fun b(container: J2.b_2?): Any = payload as J2.c_2

    /**
     * Only kind 3 is handled here; every other kind passes the event to payload as w1.D_2.
     */
    override fun accept(o: Any?) {
        val event = o as L0.a_2
        when (kind) {
            3 -> {
                val h = payload as L0.h_2
                // The sample keeps event.b, which is the value compared against h.j below.
                val sample = g_2(event.b, n_2.o(event.a, event.c))
                h.c.add(sample)
                // With h.j = 1000, an event whose b is 999 is only stored in h.c, while one whose
                // b is 1000 is also passed to h.a.
                val seekToUs = h.j
                // The sample is always added to h.c, but it goes to h.a only when h.j equals this
                // exact value or when event.b is at or past h.j.
                if (seekToUs == -9223372036854775807L || event.b >= seekToUs) {
                    h.a(sample)
                }
            }
            else -> (payload as w1.D_2).a(event)
        }
    }

    override fun onMethodCall(call: Holder, result: Reply) {
        // The method name selects the handler. Any name other than "getInfo" goes to result.notImplemented().
        when (call.method as String?) {
            "getInfo" -> {
                // Reports the first IPv4 address of an up, non-loopback interface,
                // together with that interface's MAC address and name.
                var outputIp: String = ""
                // These start empty so that a failed or fruitless search still returns all three
                // keys.
                var outputMac: String? = ""
                var outputIface: String? = ""
                val info: Map<String, String?> = run {
                    try {
                        val ifaces = NetworkInterface.getNetworkInterfaces()
                        while (ifaces.hasMoreElements()) {
                            val iface = ifaces.nextElement()
                            // Interfaces that are down are skipped along with loopback ones, even
                            // if they hold addresses.
                            if (!iface.isUp || iface.isLoopback) continue
                            val addrs = iface.inetAddresses
                            while (addrs.hasMoreElements()) {
                                val addr = addrs.nextElement()
                                val a = addr.hostAddress
                                // Skip loopback and IPv6 addresses
                                if (a == null || addr.isLoopbackAddress || a.contains(":")) continue
                                outputIp = a
                                outputIface = iface.name
                                val macBytes = iface.hardwareAddress
                                if (macBytes != null) {
                                    // Each byte becomes two upper-case hex digits, treated as
                                    // unsigned, so the bytes 10 and -1 give "0A:FF".
                                    outputMac = macBytes.joinToString(":") { byte -> "%02X".format(byte) }
                                }
                                // Returns at the first qualifying address, so the result depends
                                // on the order in which the enumeration lists interfaces and
                                // addresses.
                                return@run mapOf(
                                    "ip" to a,
                                    "mac" to outputMac,
                                    "interface" to outputIface,
                                )
                            }
                        }
                        // Reached only when no address qualified. Clearing the outputs makes the
                        // map hold empty strings for all three keys.
                        outputIp = ""
                        outputMac = ""
                        outputIface = ""
                    } catch (e: Exception) {
                        // Keep whatever was collected before the failure.
                    }
                    // After an exception, this map holds whatever was set before it. A failure
                    // while reading the hardware address leaves ip and interface filled in and mac
                    // as "".
                    mapOf(
                        "ip" to outputIp,
                        "mac" to outputMac,
                        "interface" to outputIface,
                    )
                }
                // Always reports success for "getInfo", even when every value is empty.
                result.success(info)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * For kinds 22 to 27 and the else branch, the reply is a list: more than one element means an
     * error laid out as code, message and details at indices 0 to 2. A list of zero or one element
     * is a success and does nothing, and anything that is not a list, null included, is treated as
     * a failed connection.
     */
    override fun p(o: Any?) {
        when (kind) {
            6 -> {
                // Key event reply: read the "handled" flag from the JSON response.
                var decoded: Boolean = false
                // A null reply or a JSON error both leave decoded false, so the handler is still
                // called, reporting the event as not handled.
                if (o != null) {
                    try {
                        decoded = (o as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                // The payload here is itself a PigeonDispatcher, and the handler is the payload of
                // that inner instance.
                val responseHandler: y_2 = (payload as PigeonDispatcher).payload as y_2
                responseHandler.c(decoded)
            }
            // Both branches log the same message, which includes h.m, whichever way the call
            // failed.
            22 -> {
                val h = payload as a2.h_2
                val streamIdRef = h.m
                if (o is List<*>) {
                    if (o.size > 1) {
                        Result.failure<Unit>(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            )
                        )
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: $streamIdRef",
                        )
                    }
                } else {
                    // The channel-error is made a failed result and then logged with the same message
                    // used for a list error.
                    Result.failure<Unit>(
                        a2.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            "",
                        )
                    )
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: $streamIdRef",
                    )
                }
            }
            // Kinds 23 to 27 and the else branch share this shape and differ only in the payload
            // type name and channel name. Each passes the name and h.n to I1.h_2.m for a list
            // error, or to I1.h_2.q for a channel error.
            23 -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "AndroidMessage",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "",
                        "AndroidMessage",
                        streamIdRef,
                    )
                }
            }
            24 -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "Certificate",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "",
                        "Certificate",
                        streamIdRef,
                    )
                }
            }
            25 -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "ClientCertRequest",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "",
                        "ClientCertRequest",
                        streamIdRef,
                    )
                }
            }
            26 -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "ConsoleMessage",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "",
                        "ConsoleMessage",
                        streamIdRef,
                    )
                }
            }
            27 -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "CookieManager",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "",
                        "CookieManager",
                        streamIdRef,
                    )
                }
            }
            else -> {
                val h = payload as a2.f_2
                val streamIdRef = h.n
                if (o is List<*>) {
                    if (o.size > 1) {
                        I1.h_2.m(
                            a2.a_2(
                                o[0] as String,
                                o[1] as String,
                                o[2] as String?,
                            ),
                            "CustomViewCallback",
                            streamIdRef,
                        )
                    }
                } else {
                    I1.h_2.q(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "",
                        "CustomViewCallback",
                        streamIdRef,
                    )
                }
            }
        }
    }

    /**
     * Runs for any kind: the first argument must be a Long identifier, and it goes with o_2(api)
     * to the a2.c_2 handler found at api.a.n.
     */
    override fun k(o: Any?, reply: Reply?) {
        val api = payload as a2.i_2
        val args = o as List<Any?>
        val identifier = args[0] as Long
        val list: List<Any?> = try {
            (api.a.n as a2.c_2).a(identifier, o_2(api))
            // A single-element list signals success, matching the size check p() uses, which
            // treats only longer lists as errors.
            listOf(null)
        } catch (e: Throwable) {
            // A2.a_2 errors keep their own code, message and details; any other Throwable is
            // reported as its class name, its text, and its cause with stack trace.
            if (e is a2.a_2) {
                listOf(e.m, e.n, e.o)
            } else {
                listOf(
                    e.javaClass.simpleName,
                    e.toString(),
                    "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e),
                )
            }
        }
        // The reply is sent once, after the try, whether the call succeeded or threw.
        reply!!.success(list)
    }
}
