// Stand-in for one of Media3's analytics tasks, chosen by kind: 4 releases the analytics collector.
package callback

import analytics.AnalyticsCollector

class Action(private val collector: AnalyticsCollector, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) collector.released = true
    }
}
