// Stand-in for a type that PigeonDispatcher.apply casts to.
package I0

class u_2
