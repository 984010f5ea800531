/*
 * Wraps one label string; equality, hash and printed form all come from it.
 */
package com.zaldaria.hapi.cloud.jira.issues

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class LabelLike {
    final String label

    LabelLike(String label) {
        this.label = label
    }

    @Override
    String toString() {
        return label
    }
}
