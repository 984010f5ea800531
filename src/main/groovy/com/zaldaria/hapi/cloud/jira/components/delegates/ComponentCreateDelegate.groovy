/*
 * Collects a new component's fields: the shared setters forward to an embedded
 * ComponentOperationDelegate, and the project key is kept here.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

/**
 * Delegate builder for creating a project component
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ComponentCreateDelegate implements ComponentUpdateApi {

    @JsonIgnore
    @Delegate
    ComponentOperationDelegate delegate = new ComponentOperationDelegate()

    /**
     * The project this component will belong to
     */
    String project

    void setProject(String projectKey) {
        project = projectKey
    }
}
