// Stand-in for the consumer that PigeonDispatcher.accept hands cues on to.
package w1

fun interface D_2 {
    fun a(event: L0.a_2)
}
