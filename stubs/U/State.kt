// Stand-in for Media3 player state holders: one whose state [m] carries the value N_3 that a listener
// gets, and a change of size by [g] and [e].
package U

class D_2(val m: Info) {
    class Info(val N_3: N.E_2)
}

class h_2(val g: Int, val e: Int)
