// Stand-in for the webview plug-in's proxy API parts: the registrar that holds the instance manager,
// the web view API, the web view itself (a plain view: nothing here renders web pages), the payloads
// of replies from Dart, and the error that Dart or the host reports.
package a2

import android.content.Context
import android.view.View
import instances.InstanceRegistry

typealias c_2 = InstanceRegistry

class PigeonProxyApiRegistrar(val context: Context, val n: InstanceRegistry)

class i_2(val a: PigeonProxyApiRegistrar)

class o_2(api: i_2) : View(api.a.context)

class h_2(val m: Long)

class f_2(val n: Long)

class a_2(val m: String, val n: String?, val o: Any?) : Throwable(n)
