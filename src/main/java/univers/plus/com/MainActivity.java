/*
 * On creation, registers the view factory under VIEW_TYPE and a handler on INFO_CHANNEL, both
 * bound to the activity's one MessengerStore. Any channel opened later on that messenger under
 * those names reaches them.
 */
package univers.plus.com;

import android.app.Activity;
import android.os.Bundle;

import app.exoplayer.ViewFactory;
import app.pigeon.PigeonDispatcher;

import channel.Channel;

import core.MessengerStore;

import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * The app's start. It connects the app's parts to the Flutter host: the native player view factory,
 * and the handler of the app's info channel, where "getInfo" is answered.
 */
public class MainActivity extends Activity {
    public static final String VIEW_TYPE = "nimirik/native_exoplayer";
    public static final String INFO_CHANNEL = "univers.plus.com/info";

    public static int initTrigger;

    /**
     * Tests and the example open their own channels on this same instance to act as the Dart side.
     */
    public final MessengerStore messenger = new MessengerStore();
    public final PlatformViewRegistry registry = new PlatformViewRegistry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registry.registerViewFactory(VIEW_TYPE, new ViewFactory(messenger));
        new Channel(messenger, INFO_CHANNEL).setMethodCallHandler(new PigeonDispatcher(null, 0));
    }
}
