// Stand-in for Media3's default extractors: nothing is demuxed or decoded here, so the set is empty.
package extract

class ExtractorSet
