// Stand-in for Media3's subtitle extraction: cues with their timing, the sample they become, and the
// extractor that keeps every sample and writes out those from the seek time on.
package L0

class a_2(val a: List<*>, val b: Long, val c: Long)

class g_2(val timeUs: Long, val data: ByteArray)

class h_2 {
    val c = ArrayList<g_2>()
    var j = -9223372036854775807L
    val output = ArrayList<g_2>()

    fun a(sample: g_2) {
        output.add(sample)
    }
}
