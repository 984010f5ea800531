/*
 * Records multi-option field edits as operation maps in call order, each option wrapped as a value
 * map.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiOptionUpdater {
    protected final List<Map> operations = []

    void add(String... items) {
        items.each {
            operations.add(add: [value: it])
        }
    }

    void remove(String... items) {
        items.each {
            operations.add(remove: [value: it])
        }
    }

    void set(String... items) {
        // One set entry carries every option; calling set with no arguments gives an empty list.
        operations.add(set: items.collect()  {
            [value: it]
        })
    }

    List get() {
        return this.operations
    }
}
