// Stand-in for a type that the first commit uses in three places: the Flutter engine's method call
// ([method] and its [arguments]), Media3's HTTP request properties ([method] is the header map and
// [snapshot] the copy that requests use until the map changes), and a pair given to a factory.
package util

class Holder(var method: Any?, val arguments: Any?) {
    var snapshot: Any? = null

    /** The argument under [key] when the arguments are a map. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
