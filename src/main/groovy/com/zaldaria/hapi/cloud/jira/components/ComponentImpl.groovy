/*
 * Wraps the REST client's project component model so that each accessor records a usage metric
 * before it reads the inherited field. An instance is filled from a JSON response. Delete and
 * update act on the server using the inherited id, and any error payload becomes a component
 * exception.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.zaldaria.hapi.jira.exceptions.components.ComponentDeletionException
import com.zaldaria.hapi.jira.exceptions.components.ComponentUpdateException
import com.elvera.fixture.groovy.ClosureUtil
import io.github.openunirest.http.Unirest

class ComponentImpl extends ProjectComponent implements Component {

    @Override
    String getId() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getId")
        super.id
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getName")
        super.name
    }

    @Override
    User getLead() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getLead")
        // The lead is held as the client model's own user type, so the shared object mapper
        // converts it into a UserImpl on each call.
        MappingUtils.objectMapper.convertValue(super.lead, UserImpl.class)
    }

    @Override
    ProjectComponent.AssigneeTypeEnum getAssigneeType() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getAssigneeType")
        super.assigneeType
    }

    @Override
    String getProjectKey() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getProjectKey")
        super.project
    }

    @Override
    String getProjectId() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "getProjectId")
        super.projectId
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "delete")

        def deleteResponse = Unirest.delete("/rest/api/2/component/$id").asString()

        // Only an error result is mapped here; the closure raises ComponentDeletionException from
        // it, so a successful delete returns nothing.
        MappingUtils.convertResponse(deleteResponse, ErrorCollection.class) {
            throw new ComponentDeletionException(it)
        }
    }

    @Override
    Component update(@DelegatesTo(ComponentUpdateDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "update")

        def projectComponentUpdateDelegate = new ComponentUpdateDelegate()
        // The specification runs delegate-first against a fresh ComponentUpdateDelegate, and
        // whatever that call returns is sent as the request body.
        def delegate = ClosureUtil.callWithDelegateFirst(specification, projectComponentUpdateDelegate)

        def response = Unirest.put("/rest/api/2/component/$id")
                .header("Content-Type", "application/json")
                .body(delegate)
                .asString()

        // The response is mapped to a new ComponentImpl, which is returned; this instance keeps
        // its old field values, so callers should use the returned component.
        MappingUtils.convertResponse(response, ComponentImpl.class, ErrorCollection.class) {
            throw new ComponentUpdateException(it)
        }
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect(ComponentImpl.class.name, "toString")
        return "Component: { name: $name, id: $id }"
    }
}
