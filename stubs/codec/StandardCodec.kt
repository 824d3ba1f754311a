// Stand-in for the Flutter engine's standard message codec. Calls cross in this one process as
// objects, so nothing is encoded: the codec is only named, as the view factory names it.
package codec

object StandardCodec
