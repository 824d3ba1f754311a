// Stand-in for Media3 load information and load data, which carries [a].
package g0

class r

class w_2(val a: Any?)
