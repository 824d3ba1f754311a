// Stand-in for Media3's PlayerView: a view that holds its player and how the video fits in it. There
// is no video surface, as nothing renders here; the shutter colour is the view's background.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import playback.PlayerCore;

public class PlayerView extends FrameLayout {
    public PlayerCore player;
    public boolean useController = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * The mode is only stored; Media3's passes it to the content frame that sizes the video.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
