// Stand-in for Architectury API's Event and EventResult: listeners kept in the order they register; the host calls
// them, and the first interrupt wins and cancels the action.
package dev.architectury.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }
}

class EventResult private constructor(val interruptsFurtherEvaluation: Boolean) {
    companion object {
        fun pass() = EventResult(false)
        /**
         * Drops value, which Architectury's EventResult keeps for value().
         */
        fun interrupt(value: Boolean?) = EventResult(true)
    }
}
