// Stand-in for Media3's media item and library info.
package media

class MediaEntry(val uri: String) {
    companion object {
        fun fromUri(uri: String) = MediaEntry(uri)
    }
}

object LibraryInfo {
    val modules = linkedSetOf("media3.common", "media3.exoplayer", "media3.exoplayer.hls", "media3.ui")
    val modulesText = modules.joinToString()
}
