// Stand-in for Media3's AspectRatioFrameLayout: its resize modes.
package androidx.media3.ui

/**
 * This holds only the constants; Media3's AspectRatioFrameLayout is a FrameLayout that sizes its
 * content to an aspect ratio.
 */
object AspectRatioFrameLayout {
    const val RESIZE_MODE_FIT = 0
    const val RESIZE_MODE_FILL = 3
    const val RESIZE_MODE_ZOOM = 4
}
