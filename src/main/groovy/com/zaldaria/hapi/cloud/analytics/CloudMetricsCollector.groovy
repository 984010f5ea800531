/*
 * Counts calls per class and method in a shared map that exists only between setUp and
 * getAndResetMetrics, and calls outside that window are dropped. A per-thread depth, raised by
 * pushSuppressAll and lowered by popSuppressAll, makes collect skip counting while it is above
 * zero, so pushes and pops must pair.
 */
package com.zaldaria.hapi.cloud.analytics

import java.util.Map
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.LongAdder

class CloudMetricsCollector {
    private static ConcurrentMap<InvocationEntity, LongAdder> invocationEntityCounter
    private static final ThreadLocal<Integer> suppressAllDepth = new ThreadLocal<>()

    static void setUp() {
        invocationEntityCounter = new ConcurrentHashMap<>()
    }

    /**
     * Returns null if setUp was not called, and clears the suppress depth of the calling thread
     * only.
     */
    static Map<InvocationEntity, LongAdder> getAndResetMetrics() {
        Map counter = invocationEntityCounter
        invocationEntityCounter = null
        suppressAllDepth.remove()

        return counter
    }

    static void pushSuppressAll() {
        Integer depth = suppressAllDepth.get()
        suppressAllDepth.set((depth ?: 0) + 1)
    }

    static void popSuppressAll() {
        Integer depth = suppressAllDepth.get()
        if (depth == null) {
            return
        }
        // A depth of 1 is removed rather than set to 0, so the thread keeps no entry.
        if (depth <= 1) {
            suppressAllDepth.remove()
        } else {
            suppressAllDepth.set(depth - 1)
        }
    }

    static void collect(String className, String methodName) {
        // Read once, so a concurrent getAndResetMetrics cannot null it between the check and the use.
        def counter = invocationEntityCounter
        if (counter == null) {
            // collection has not been set up, nothing to count
            return
        }

        def entity = new InvocationEntity(className, methodName)
        if ((suppressAllDepth.get() ?: 0) > 0) {
            return
        }

        counter.computeIfAbsent(entity, { k -> new LongAdder() }).increment()
    }
}
