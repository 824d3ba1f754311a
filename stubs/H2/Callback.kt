// Stand-in for the webview plug-in's reply callback that PigeonDispatcher implements.
package H2

interface b_2 {
    fun p(o: Any?)
}
