// Stand-in for the container and value types of PigeonDispatcher.b.
package J2

class b_2

class c_2
