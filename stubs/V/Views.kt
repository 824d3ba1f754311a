// Stand-in for a Media3 view listener that PigeonDispatcher.a updates, and a source type that one of
// its constructors takes.
package V

class a_2

class k_2 {
    var n: N.J_2? = null
    var x = 0
    var y = 0
    var v: Any? = null
}
