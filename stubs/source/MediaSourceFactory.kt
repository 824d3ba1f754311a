// Stand-in for Media3's media sources: a source opens its media item over HTTP when loaded, and the
// default factory makes progressive ones over its data source factory.
package source

import extract.ExtractorSet
import http.HttpSourceFactory
import java.io.IOException
import java.io.InputStream
import media.MediaEntry

class MediaSourceFactory(var dataSourceFactory: Any, extractors: ExtractorSet) {
    val loader = FactoryLoader(dataSourceFactory)

    /**
     * This is always a progressive source; Media3's default factory picks HLS, DASH or another
     * kind from the item's type or URI.
     */
    fun create(item: MediaEntry) = MediaSource(item, dataSourceFactory as HttpSourceFactory)
}

/** Where the factories for other kinds of source are kept, built against [dataSourceFactory]. */
class FactoryLoader(var dataSourceFactory: Any) {
    val suppliers = HashMap<Int, Any>()
    val factories = HashMap<Int, Any>()
}

/** One media item: load opens it, checks the start of its body, and throws what it met on the way. */
open class MediaSource(val item: MediaEntry, private val dataSourceFactory: HttpSourceFactory) {
    fun load() = dataSourceFactory.open(item.uri).use(::check)

    /** A progressive source takes any body: nothing here parses containers. */
    protected open fun check(body: InputStream) {}
}

class ResponseCodeException(@JvmField val responseCode: Int) : IOException("Response code: $responseCode")
