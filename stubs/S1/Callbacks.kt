// Stand-in for two of the host's callback interfaces that PigeonDispatcher implements.
package S1

interface m_2 {
    fun b(container: J2.b_2?): Any
}

interface c_2 {
    fun accept(o: Any?)
}
