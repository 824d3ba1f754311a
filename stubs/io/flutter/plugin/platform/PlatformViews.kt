// Stand-in for the Flutter engine's platform views: a native view that Dart embeds, the factory
// that builds it, and the registry that the host fills and Dart asks for views by type.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View

interface PlatformView {
    fun getView(): View

    fun dispose()
}

interface PlatformViewFactory {
    fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    /** Registers [factory] for [viewType]; a type that already has one keeps it and false comes back. */
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewType, factory) == null

    /** What Dart's request for a view does: the factory of [viewType] builds view [viewId] from [args]. */
    fun create(context: Context, viewType: String, viewId: Int, args: Any?): PlatformView =
        checkNotNull(factories[viewType]) { "No factory for view type $viewType" }.create(context, viewId, args)
}
