// Stand-in for the webview plug-in's instance manager (the objects that Dart and the host share, by
// identifier), its wrapper that shows a plain View as a platform view, and three plug-in classes whose
// static field a converter reads.
package instances

import android.view.View
import io.flutter.plugin.platform.PlatformView

class InstanceRegistry {
    private val instances = HashMap<Long, Any>()

    fun getInstance(identifier: Long): Any? = synchronized(instances) { instances[identifier] }

    /** Adds an instance that Dart asked for under [identifier]; an identifier in use is refused. */
    fun a(identifier: Long, instance: Any) = synchronized(instances) {
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }
}

class ViewWrapper(private val view: View) : PlatformView {
    override fun getView() = view

    override fun dispose() {}
}

object FirstCallbackOwner {
    @JvmField
    val initTrigger = 0
}

object SecondCallbackOwner {
    @JvmField
    val initTrigger = 0
}

object ThirdCallbackOwner {
    @JvmField
    val initTrigger = 0
}
