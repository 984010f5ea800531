/*
 * Update builder that forwards its setters to an embedded ComponentOperationDelegate; unlike the
 * create builder, it holds no project key.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

/**
 * Delegate builder for updating a project component
 */
class ComponentUpdateDelegate implements ComponentUpdateApi {

    @JsonIgnore
    @Delegate
    ComponentOperationDelegate delegate = new ComponentOperationDelegate()
}
