// Stand-in for Media3's group of subtitle cues that the player shows.
package text

class CueSet(val cues: List<*>) {
    companion object {
        val EMPTY = CueSet(emptyList<Any>())
    }
}
