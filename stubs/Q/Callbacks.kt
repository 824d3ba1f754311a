// Stand-in for two of the host's callback interfaces that PigeonDispatcher implements.
package Q

interface d_2 {
    fun a(o: Any?)
}

interface i_2 {
    fun apply(o: Any?): Any
}
