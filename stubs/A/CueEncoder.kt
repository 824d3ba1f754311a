// Stand-in for Media3's cue encoder: the cues and their duration as bytes.
package A

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object n_2 {
    fun o(cues: List<*>, durationUs: Long): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            cues.forEach { out.writeUTF(it.toString()) }
        }
        return bytes.toByteArray()
    }
}
