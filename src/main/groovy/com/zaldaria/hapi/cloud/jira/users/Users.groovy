/*
 * Fetches Jira Cloud user details over the REST API and returns them as User objects. Each lookup
 * records a metric through CloudMetricsCollector, sends a GET with Unirest, and passes the raw
 * string response to MappingUtils.convertResponse with UserImpl as the target type and
 * ErrorCollection as the error type. The closure given for the failure case throws
 * UserRetrievalException. getByKey only records its own metric and then hands over to
 * getByAccountId.
 */
package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.jira.exceptions.users.UserRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import io.github.openunirest.http.Unirest

/**
 * Factory class for {@link User} objects
 */
class Users {

    /**
     * Retrieves the details of the logged-in user
     * @return {@link User} object
     * @throws UserRetrievalException Thrown if the request did not return a valid user
     */
    static User getLoggedInUser() {

        CloudMetricsCollector.collect Users.name, "getLoggedInUser"

        // The applicationRoles expansion asks the myself endpoint to include the user's
        // application roles in the returned user.
        def response = Unirest.get('/rest/api/2/myself')
                .queryString('expand', 'applicationRoles')
                .asString()
        return MappingUtils.convertResponse(
                response,
                UserImpl,
                ErrorCollection) {
            // Here it is whatever convertResponse passes to this closure for a failed response.
            throw new UserRetrievalException(it)
        }

    }

    /**
     * Get user details by account ID
     * @param accountId The account ID of the user
     * @return {@link User} object
     * @throws UserRetrievalException Thrown if the request did not return a valid user
     */
    static User getByAccountId(String accountId) {

        CloudMetricsCollector.collect Users.name, "getByAccountId"

        def response = Unirest.get('/rest/api/2/user')
                .queryString('accountId', accountId)
                .asString()
        return MappingUtils.convertResponse(
                response,
                UserImpl,
                ErrorCollection) {
            throw new UserRetrievalException(it)
        }

    }

    /**
     * Get user details by key; the key is looked up as an account ID
     * @param key The key of the user
     * @return {@link User} object
     */
    static User getByKey(String key) {
        CloudMetricsCollector.collect Users.name, "getByKey"
        // The key is sent as the accountId query parameter, and a second metric is recorded under
        // getByAccountId because nothing suppresses it here.
        return getByAccountId(key)
    }

}
