/*
 * Backs the typed accessors of the base class with Jira Cloud REST calls on the properties of a
 * single comment, all under /rest/api/3/comment/{id}/properties and sent through Unirest with
 * relative paths. Each method first records a usage metric and then makes exactly one request,
 * building the URL from the held comment's id. Failures are handled unevenly by design of each
 * method: setJson, delete and getKeys throw typed exceptions built from the mapped error
 * collection, while getEntityProperty logs and returns null so that a missing property reads as
 * null in the base class.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

@Slf4j
class CommentEntityProperties extends AbstractEntityProperties {

    /**
     * The comment whose id is placed in every request URL; it is fixed at construction.
     */
    private final Comment comment

    CommentEntityProperties(Comment comment) {
        this.comment = comment
    }

    /**
     * Sets a Jira Entity Property with the given key and JSON String value
     *
     * @param key The key of the entity property
     * @param json The JSON string value of the entity property
     */
    @Override
    void setJson(String key, String json) {

        CloudMetricsCollector.collect(
                'com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties',
                'setJson')

        // The body is the JSON text exactly as given, so it must already be valid JSON;
        // setAsActualType supplies it already serialized.
        def response = Unirest.put("/rest/api/3/comment/${comment.id}/properties/${key}")
                .header("Content-Type", "application/json")
                .body(json)
                .asString()

        // Any 2xx status counts as success; everything else falls through to error mapping.
        if(response.status >= 200 && response.status < 300){
            log.info("EntityProperty created with key: ${key}")
        } else {
            log.warn("Could not set EntityProperty with key: ${key}.")
            // The closure receives the mapped error collection and throws, so a failed write
            // always surfaces as SetEntityPropertiesException after the warning is logged.
            MappingUtils.mapErrors(response, ErrorCollection){
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    /**
     * Gets a json string entity property from Jira
     *
     * @param key The key of the entity property
     * @return returns the entity property
     */
    @Override
    EntityProperty getEntityProperty(String key) {

        CloudMetricsCollector.collect(
                'com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties',
                'getEntityProperty')

        def response = Unirest.get("/rest/api/3/comment/${comment.id}/properties/${key}")
                .header("Content-Type", "application/json")
                .asString()
        // On an error response the closure logs the joined error messages and returns null instead
        // of throwing, which is what lets getJson and propertyExists treat a failed lookup as no
        // property.
        return MappingUtils.convertResponse(response, EntityProperty, ErrorCollection){
            log.warn("Could not retrieve EntityProperty with key ${key} for comment ${comment.id}: ${it.errorMessages.join(',')}")
            return null
        }
    }

    /**
     * Deletes a jira comment entity property with the given key
     *
     * @param key
     */
    @Override
    void delete(String key) {

        CloudMetricsCollector.collect(
                'com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties',
                'delete')

        // No content type header is set because the request has no body.
        def response = Unirest.delete("/rest/api/3/comment/${comment.id}/properties/${key}")
                .asString()
        // The converted result is discarded; only the error path matters here, where the closure
        // throws DeleteEntityPropertiesException.
        MappingUtils.convertResponse(response, ErrorCollection){
            throw new DeleteEntityPropertiesException(it)
        }
    }

    /**
     * Returns a List of Strings representing the entity property keys
     *
     * @return a list of entity property keys
     */
    @Override
    List<String> getKeys() {

        CloudMetricsCollector.collect(
                'com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties',
                'getKeys')

        def response = Unirest.get("/rest/api/3/comment/${comment.id}/properties")
                .header("Content-Type", "application/json")
                .asString()

        // An empty body short-circuits to an empty list before any mapping is attempted.
        if (!response.body) {
            return []
        }

        def entityPropertyKeys = MappingUtils.convertResponse(response, Map, ErrorCollection){
            throw new GetEntityPropertyKeysException(it)
        }

        // Expects a map whose keys entry is a list of objects with a key field, for example
        // {"keys":[{"key":"a"},{"key":"b"}]} yields ['a', 'b'].
        return entityPropertyKeys.keys.collect { it.key }
    }
}
