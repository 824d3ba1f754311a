// Stand-in for the host's one-argument function type.
package function

fun interface UnaryFunction {
    fun apply(obj: Any?): Any?
}
