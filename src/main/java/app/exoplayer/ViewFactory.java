/*
 * Creates the native views Flutter embeds, either building a new player view or returning one
 * stored in a registry under an integer identifier.
 */
package app.exoplayer;

import codec.StandardCodec;

import instances.InstanceRegistry;
import instances.ViewWrapper;

import android.content.Context;
import android.view.View;

import core.MessengerStore;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Kind 0 builds a new ExoPlayerPlatformView from a MessengerStore; kind 1 looks up an existing
 * view in an InstanceRegistry. The no-argument constructor leaves kind 0 and source null.
 */
public final class ViewFactory implements PlatformViewFactory {
    public int kind;
    public Object source;

    public ViewFactory() {
        StandardCodec codec = StandardCodec.INSTANCE;
    }

    public ViewFactory(InstanceRegistry instanceRegistry) {
        this();
        this.kind = 1;
        this.source = instanceRegistry;
    }

    public ViewFactory(MessengerStore messenger) {
        this();
        this.kind = 0;
        this.source = messenger;
    }

    public final PlatformView create(Context context, int viewId, Object obj) {
        PlatformView platformView;
        switch (this.kind) {
            case 0:
                Map msgMap;
                // Arguments that are not a Map, null included, become an empty map, so the view
                // always receives a non-null map.
                if (obj instanceof Map) {
                    msgMap = (Map) obj;
                } else {
                    msgMap = null;
                }
                return new ExoPlayerPlatformView(context, (MessengerStore) source, viewId, msgMap == null ? MapsKt.emptyMap() : msgMap);
            default:
                // A non-Integer argument fails here with ClassCastException; only null gets the
                // explicit message below.
                Integer identifier = (Integer) obj;
                if (identifier == null) {
                    throw new IllegalStateException("An identifier is required to retrieve a View instance.");
                } else {
                    // The int identifier is widened to long for the lookup, so 7 looks up 7L.
                    Object instance = ((InstanceRegistry) source).getInstance((long) identifier.intValue());
                    // A registered PlatformView is returned as is and a plain View is wrapped;
                    // anything else, null included, fails.
                    if (instance instanceof PlatformView) {
                        platformView = (PlatformView) instance;
                    } else if (instance instanceof View) {
                        platformView = new ViewWrapper((View) instance);
                    } else {
                        throw new IllegalStateException("Unable to find a PlatformView or View instance: " + obj + ", " + instance);
                    }
                    return platformView;
                }
        }
    }
}
