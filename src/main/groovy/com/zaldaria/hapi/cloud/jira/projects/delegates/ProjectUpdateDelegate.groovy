/*
 * Builds project updates from the operations of a wrapped ProjectOperationDelegate; Jackson writes
 * out only the non-null properties.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The delegate used to dynamically build updates for a project
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ProjectUpdateDelegate implements com.elvera.scriptrunner.hapi.ProjectUpdateDelegate {

    /**
     * Left out of the JSON; Groovy adds forwarding methods for it to this class.
     */
    @JsonIgnore
    @Delegate
    ProjectOperationDelegate delegate = new ProjectOperationDelegate()
}
