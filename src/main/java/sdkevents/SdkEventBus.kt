package sdkevents

/**
 * Hands the bundled SDKs' events (a name and its data) to the listeners the app adds.
 */
object SdkEventBus {
    fun interface Listener {
        fun onEvent(eventName: String, eventData: String)
    }

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }
}
