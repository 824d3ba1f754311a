// Stand-in for the outcome of a host call, which a converter takes.
package core

class CallOutcome
