/*
 * Collects multi-option update operations (add, remove, set) for Jira. String arguments refer to
 * options by name and Long arguments by id.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiOptionNameUpdater {

    protected final List<Map> operations = []

    void add(String... items) {
        items.each {
            operations.addAll([add: [name: it]])
        }
    }

    void add(Long... items) {
        items.each {
            // Ids are sent as strings, so 10001L becomes [id: '10001'].
            operations.addAll([add: [id: it.toString()]])
        }
    }

    void remove(String... items) {
        items.each {
            operations.addAll([remove: [name: it]])
        }
    }

    void remove(Long... items) {
        items.each {
            operations.addAll([remove: [id: it.toString()]])
        }
    }

    void set(String... items) {
        // All items go into one set operation that replaces the current options.
        operations.add([set: items.collect { [name: it] }])
    }

    void set(Long... items) {
        operations.add([set: items.collect { [id: it.toString()] }])
    }

    void clear() {
        operations.add([set: []])
    }

    /**
     * Returns the live list rather than a copy, so later calls still change what a caller holds.
     */
    List<Map> get() {
        operations
    }
}
