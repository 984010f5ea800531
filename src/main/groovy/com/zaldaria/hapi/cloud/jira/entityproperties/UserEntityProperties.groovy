/*
 * Manages entity properties stored against one Jira Cloud user, keyed by that user's accountId,
 * through the REST v3 user properties endpoint. Each method first records a usage metric, then
 * sends a Unirest request and hands the response to MappingUtils, with a closure for failed calls.
 * Failed writes, deletes and key listings raise their own entity-property exceptions. A failed
 * read only logs and yields null. The User is set once at construction and shared by every call.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv3.model.EntityProperty
import com.zaldaria.hapi.jira.exceptions.entityproperties.DeleteEntityPropertiesException
import com.zaldaria.hapi.jira.exceptions.entityproperties.GetEntityPropertyKeysException
import com.zaldaria.hapi.jira.exceptions.entityproperties.SetEntityPropertiesException

import groovy.util.logging.Slf4j
import io.github.openunirest.http.Unirest

@Slf4j
class UserEntityProperties extends AbstractEntityProperties {

    /**
     * The user whose accountId is put in the query string of every request; it cannot be replaced
     * after construction.
     */
    private final User user

    UserEntityProperties(User user) {
        this.user = user
    }

    @Override
    void setJson(String key, String json) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'setJson')
        def response = Unirest
                .put("/rest/api/3/user/properties/${key}?accountId=${user.accountId}")
                .header('Content-Type', 'application/json')
                .body(json)
                .asString()
        // Any 2xx status, whether 200 or 201, counts as success and is only logged; every other
        // status goes to error mapping.
        if (response.status >= 200 && response.status < 300) {
            log.info("EntityProperty created with key: ${key}")
        } else {
            log.warn("Could not set EntityProperty with key: ${key}.")
            // The closure gets the mapped ErrorCollection and throws, so a failed write surfaces
            // as SetEntityPropertiesException.
            MappingUtils.mapErrors(response, ErrorCollection) {
                throw new SetEntityPropertiesException(it)
            }
        }
    }

    @Override
    EntityProperty getEntityProperty(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'getEntityProperty')
        def getUserEntityPropertyResponse = Unirest
                .get("/rest/api/3/user/properties/${key}?accountId=${user.accountId}")
                .header('Content-Type', 'application/json')
                .asString()
        return MappingUtils.convertResponse(
                getUserEntityPropertyResponse,
                EntityProperty,
                ErrorCollection) {
            // A failed read is not thrown: the closure logs the joined error messages and returns
            // null, so callers get null instead of an exception.
            log.warn("Could not retrieve EntityProperty with key $key for user ${user.accountId}: ${it.errorMessages.join(',')}")
            null
        }
    }

    @Override
    void delete(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'delete')
        def deleteUserEntityPropertyResponse = Unirest
                .delete("/rest/api/3/user/properties/${key}?accountId=${user.accountId}")
                .asString()
        // Only errors are mapped here; the closure throws, so a failed delete raises
        // DeleteEntityPropertiesException.
        MappingUtils.convertResponse(deleteUserEntityPropertyResponse, ErrorCollection) {
            throw new DeleteEntityPropertiesException(it)
        }
    }

    @Override
    List<String> getKeys() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties', 'getKeys')
        def getUserEntityPropertyKeysResponse = Unirest
                .get("/rest/api/3/user/properties?accountId=${user.accountId}")
                .header('Content-Type', 'application/json')
                .asString()
        // An empty or missing body returns an empty list before any conversion, so that case never
        // reaches the exception closure.
        if (!getUserEntityPropertyKeysResponse.body) {
            return []
        }
        def entityPropertyKeys = MappingUtils.convertResponse(
                getUserEntityPropertyKeysResponse,
                Map,
                ErrorCollection) {
            throw new GetEntityPropertyKeysException(it)
        }

        // The response map holds a keys list of objects; a body like
        // {"keys":[{"key":"a"},{"key":"b"}]} yields ["a","b"].
        return entityPropertyKeys.keys.collect { it.key }
    }
}
