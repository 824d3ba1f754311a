// Stand-in for a Media3 listener payload.
package P

class c_2
