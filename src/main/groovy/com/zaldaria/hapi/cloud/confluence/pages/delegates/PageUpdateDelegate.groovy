/*
 * Holds a page update: id, title, body and a version derived from the page's current version, plus
 * the shared operation fields.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.atlassian.confluence.rest.clientv2.model.Version
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.PageDelegate

@JsonInclude(JsonInclude.Include.NON_NULL)
class PageUpdateDelegate implements PageDelegate {

    @JsonIgnore
    @Delegate(excludes = ['setTitle'])
    PageOperationDelegate delegate = new PageOperationDelegate()

    /**
     * A primitive long, so it is always serialized, even when unset (0).
     */
    long id
    String title

    private Version version

    String body

    Version getVersion() {
        return version
    }

    void setVersion(Version version) {
        // Copies every property of the given version except Groovy's read-only class property,
        // which the map constructor below cannot set.
        def props = version.properties.findAll { k, v -> k != 'class' }
        // increase the version number by 1
        props.number = version.number + 1
        // For example, passing version number 3 stores a new version numbered 4.
        this.version = new Version(props)
    }
}
