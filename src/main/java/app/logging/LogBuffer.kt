/*
 * Bounded first-in-first-out store of recent log lines, backed by a LinkedBlockingQueue, that
 * evicts the oldest lines to make room for new ones.
 */
package app.logging

import java.util.concurrent.LinkedBlockingQueue

class LogBuffer(capacity: Int) {
    private val queue = LinkedBlockingQueue<LogLine>(capacity)



    fun add(line: LogLine): Boolean {
        // The head is removed until offer succeeds, so with capacity 100 the 101st line evicts the
        // first one; the method always returns true.
        while (!queue.offer(line)) {
            queue.remove()
        }
        return true
    }

    /**
     * Returns a new list, in insertion order, of the lines whose level compares at or below the
     * given level.
     */
    fun linesUpTo(level: LogLevel): List<LogLine> {
        val result = ArrayList<LogLine>()

        queue.forEach { l ->
            if (l.level <= level) {
                result.add(l)
            }
        }

        return result
    }
}
