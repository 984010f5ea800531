/*
 * Reads and writes entity properties attached to one Jira Cloud project through the REST API v3
 * project properties endpoints. Each method first records a usage metric. It then sends a Unirest
 * request whose path is built from the wrapped project's id and, where given, the property key,
 * and maps the response. Writing, deleting and listing keys pass any error body to a closure that
 * throws an exception from this module. A failed lookup instead logs a warning and returns null.
 * The project is fixed at construction and shared by every call.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.projects.Project
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty
import groovy.util.logging.Slf4j
import io.github.openunirest.http.Unirest

@Slf4j
class ProjectEntityProperties extends AbstractEntityProperties {

    /**
     * The project whose id goes into every request path.
     */
    private final Project project

    ProjectEntityProperties(Project project) {
        this.project = project
    }

    @Override
    void setJson(String key, String json) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "setJson")

        def response = Unirest.put("/rest/api/3/project/${project.id}/properties/${key}")
                .header('Content-Type', 'application/json')
                .body(json)
                .asString()

        // Any status outside 200–299 counts as failure. The error body is mapped to an
        // ErrorCollection and handed to a closure that throws SetEntityPropertiesException, so
        // callers get no return value on failure.
        if (response.status < 200 || response.status >= 300) {
            log.warn("Could not set EntityProperty with key: ${key}.")
            MappingUtils.mapErrors(response, ErrorCollection){ throw new SetEntityPropertiesException(it) }
        }
        else {
            log.info("EntityProperty created with key: ${key}")
        }
    }

    @Override
    EntityProperty getEntityProperty(String key) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "getEntityProperty")
        def getProjectEntityPropertyResponse = Unirest
                .get("/rest/api/3/project/${project.id}/properties/${key}")
                .header('Content-Type', 'application/json')
                .asString()

        // The closure handles an error response. Returning null from it turns a missing or
        // unreadable property into a null result instead of an exception.
        return MappingUtils.convertResponse(getProjectEntityPropertyResponse, EntityProperty, ErrorCollection) {
            log.warn(
                    "Could not retrieve EntityProperty with key ${key} for project ${project.id}: ${it.errorMessages.join(',')}")
            return null
        }
    }

    @Override
    void delete(String key) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "delete")
        def deleteProjectEntityPropertyResponse = Unirest
                .delete("/rest/api/3/project/${project.id}/properties/${key}")
                .asString()

        // Only the error path is mapped here: an error response becomes a
        // DeleteEntityPropertiesException.
        MappingUtils.convertResponse(deleteProjectEntityPropertyResponse, ErrorCollection){ throw new DeleteEntityPropertiesException(it) }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties", "getKeys")
        def getProjectEntityPropertyKeysResponse = Unirest
                .get("/rest/api/3/project/${project.id}/properties")
                .header('Content-Type', 'application/json')
                .asString()

        def entityPropertyKeys = MappingUtils.convertResponse(getProjectEntityPropertyKeysResponse, Map, ErrorCollection){
            throw new GetEntityPropertyKeysException(it) }
        // The response map holds a keys list of objects, and only each entry's key field is
        // returned; for example, [[key: 'a'], [key: 'b']] yields ['a', 'b'].
        return entityPropertyKeys.keys.collect { it.key }
    }

}
