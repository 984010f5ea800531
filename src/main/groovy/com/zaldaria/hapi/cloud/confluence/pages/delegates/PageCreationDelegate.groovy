/*
 * Holds the title and space for a new page, plus the shared status, parent and body format fields
 * serialized with it.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.PageDelegate

@JsonInclude(JsonInclude.Include.NON_NULL)
class PageCreationDelegate implements PageDelegate {

    /**
     * Groovy's delegation gives this class the shared getters and setters, so those fields
     * serialize at top level, not as a nested object.
     */
    @JsonIgnore
    @Delegate(excludes = ['setTitle'])
    PageOperationDelegate delegate = new PageOperationDelegate()

    long spaceId
    String title
}
