// Stand-in for Media3's HTTP data source factory: opens a URL with the request headers, following
// redirects (across http and https only when allowed).
package http

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import source.ResponseCodeException
import util.Holder

class HttpSourceFactory {
    var allowCrossProtocolRedirects = false
    val requestProperties = Holder(HashMap<String, String>(), null)

    /** The body of [uri]; a status outside 2xx throws ResponseCodeException. */
    @Suppress("UNCHECKED_CAST")
    fun open(uri: String): InputStream {
        val headers = synchronized(requestProperties) {
            requestProperties.snapshot ?: HashMap(requestProperties.method as Map<String, String>)
                .also { requestProperties.snapshot = it }
        } as Map<String, String>
        var url = URL(uri)
        repeat(MAX_REDIRECTS + 1) {
            val connection = url.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            headers.forEach(connection::setRequestProperty)
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            // Any status from 300 to 308 with a Location is followed; Media3 follows only 300 to
            // 303, 307 and 308, and fails a redirect without a Location as a protocol error.
            if (code in 300..308 && location != null) {
                connection.disconnect()
                val next = URL(url, location)
                if (next.protocol != url.protocol && !allowCrossProtocolRedirects) {
                    throw IOException("Disallowed cross-protocol redirect (${url.protocol} to ${next.protocol})")
                }
                url = next
            } else if (code !in 200..299) {
                connection.disconnect()
                throw ResponseCodeException(code)
            } else {
                return connection.inputStream
            }
        }
        throw ProtocolException("Too many redirects: $uri")
    }

    private companion object {
        const val MAX_REDIRECTS = 20
        const val TIMEOUT_MS = 8000
    }
}
