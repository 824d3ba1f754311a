// Stand-in for Media3's audio processor chain, which an audio track config only carries.
package processing

class ProcessingChain
