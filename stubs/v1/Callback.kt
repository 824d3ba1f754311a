// Stand-in for the webview plug-in's message handler that PigeonDispatcher implements.
package v1

import callback.Reply

interface e_2 {
    fun k(o: Any?, reply: Reply?)
}
