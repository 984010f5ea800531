/*
 * Records string-list field edits as operation maps in call order, with strings left bare rather
 * than wrapped. The items given at construction are read only by replace, which emits a remove
 * followed by an add.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

abstract class MultiStringUpdater {

    protected final List<Map> operations = []
    private final List<String> items


    MultiStringUpdater(List<String> items) {
        this.items = items
    }

    void add(String... items) {
        items.each {
            operations.add(add: it)
        }
    }

    void remove(String... items) {
        items.each {
            operations.add(remove: it)
        }
    }

    void set(String... items) {
        // The vararg array itself becomes the value, not a copied list.
        operations.add(set: items)
    }

    void clear() {
        operations.add(set: [])
    }

    // Only replaces when the old item is among the current items
    void replace(String oldItem, String newItem) {
        if(items.contains(oldItem)) {
            operations.add(remove: oldItem)
            operations.add(add: newItem)
        }
    }

    List get() {
        return this.operations
    }

}
