/*
 * Records label edits; replace only acts on labels the issue already has.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiStringLabelUpdater extends MultiStringUpdater {

    MultiStringLabelUpdater(List<String> labels) {
        super(labels)
    }
}
