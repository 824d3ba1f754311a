// Stand-in for Media3's player listener calls that PigeonDispatcher.a makes, and their payloads.
package N

interface N_2 {
    fun d(value: E_2)

    fun n(value: a0_2)

    fun C(value: P.c_2)

    fun E(value: G_2)

    fun v(cues: List<*>)
}

class E_2

class G_2

class J_2

class a0_2
