/*
 * Reads and writes Jira issue properties through the Jira Cloud REST API v3, addressing each call
 * by the wrapped issue's key. Each public method first records a usage metric, then sends one
 * Unirest request to the issue's properties path and passes the response to MappingUtils, which
 * maps error bodies to ErrorCollection. Failed writes, deletes and key listings raise dedicated
 * exceptions. A failed single-property read is logged and yields null.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

@Slf4j
class IssueEntityProperties extends AbstractEntityProperties {

    /**
     * Only its key is used, to build each request path.
     */
    private final Issue issue

    IssueEntityProperties(Issue issue) {
        this.issue = issue
    }

    @Override
    void setJson(String key, String json) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties',
                'setJson')

        // The body is sent unchanged, so the caller must supply valid JSON text.
        def response = Unirest.put("/rest/api/3/issue/${this.issue.key}/properties/${key}")
                .header('Content-Type', 'application/json')
                .body(json)
                .asString()

        // Any 2xx status, such as 200 or 201, counts as success. Anything else is mapped to a
        // SetEntityPropertiesException.
        if (response.status < 200 || response.status >= 300) {
            log.warn("Could not set EntityProperty with key: ${key}.")
            MappingUtils.mapErrors(response, ErrorCollection) { throw new SetEntityPropertiesException(it) }
        } else {
            log.info("EntityProperty created with key: ${key}")
        }
    }

    @Override
    EntityProperty getEntityProperty(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties',
                'getEntityProperty')

        def response = Unirest.get("/rest/api/3/issue/${this.issue.key}/properties/${key}")
                .header('Content-Type', 'application/json')
                .asString()

        // On an error body the closure logs the messages and returns null, so callers get null
        // instead of an exception, for example when the key is absent.
        return MappingUtils.convertResponse(response, EntityProperty, ErrorCollection) {
            log.warn("Could not retrieve EntityProperty with key ${key} for issue ${this.issue.key}: ${it.errorMessages.join(',')}")
            return null
        }
    }

    @Override
    void delete(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties',
                'delete')

        def response = Unirest.delete("/rest/api/3/issue/${this.issue.key}/properties/${key}").asString()

        // Only the error path matters here, and the closure throws on an error body.
        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties',
                'getKeys')

        def response = Unirest.get("/rest/api/3/issue/${this.issue.key}/properties")
                .header('Content-Type', 'application/json')
                .asString()

        // An empty body returns an empty list before any parsing.
        if (!response.body) return []

        def entityPropertyKeys = MappingUtils.convertResponse(response, Map, ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }

        // The body holds a keys array of objects, so {"keys":[{"key":"a"},{"key":"b"}]} yields
        // ['a', 'b'].
        return entityPropertyKeys.keys.collect { it.key }
    }
}
