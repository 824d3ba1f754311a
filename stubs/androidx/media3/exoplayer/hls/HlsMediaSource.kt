// Stand-in for Media3's HLS source: loaded, it opens the playlist and fails as a parsing error unless
// the body is an HLS playlist, which starts with #EXTM3U.
package androidx.media3.exoplayer.hls

import http.HttpSourceFactory
import java.io.InputStream
import media.MediaEntry
import player.PlaybackError
import source.MediaSource

class HlsMediaSource(item: MediaEntry, dataSourceFactory: HttpSourceFactory) : MediaSource(item, dataSourceFactory) {
    override fun check(body: InputStream) {
        // A leading byte order mark or whitespace fails here; Media3's playlist parser skips both
        // before the header.
        if (!body.readNBytes(HEADER.size).contentEquals(HEADER)) {
            throw PlaybackError(PlaybackError.PARSING_MANIFEST_MALFORMED, null, "Input does not start with the #EXTM3U header.")
        }
    }

    class Factory(private val dataSourceFactory: HttpSourceFactory) {
        fun createMediaSource(item: MediaEntry) = HlsMediaSource(item, dataSourceFactory)
    }

    private companion object {
        val HEADER = "#EXTM3U".toByteArray()
    }
}
