/*
 * Exposes a Jira Cloud user through the User interface by extending the REST client's generated
 * user model and reading its inherited values. Every getter, and toString, first records a usage
 * event with CloudMetricsCollector and then returns the stored value. The only getter that makes a
 * network call is getGroups: it asks the REST API for the user's groups by account ID and caches
 * the result on this instance. The entity properties helper is built from this user on demand.
 */
package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.UserEntityProperties
import com.zaldaria.hapi.cloud.jira.groups.Group
import com.zaldaria.hapi.jira.exceptions.groups.GroupRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ApplicationRole
import com.atlassian.jira.rest.clientv2.model.AvatarUrlsBean
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.zaldaria.hapi.cloud.jira.groups.GroupImpl
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference

import groovy.transform.Memoized
import io.github.openunirest.http.Unirest

class UserImpl extends com.atlassian.jira.rest.clientv2.model.User implements User {

    @Override
    String getSelf() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getSelf")
        // Reads through super so the value comes from the inherited model accessor and does not
        // re-enter this override.
        super.self
    }

    @Override
    String getKey() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getKey")
        super.key
    }

    @Override
    String getAccountId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getAccountId")
        super.accountId
    }

    @Override
    com.atlassian.jira.rest.clientv2.model.User.AccountTypeEnum getAccountType() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getAccountType")
        super.accountType
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getName")
        super.name
    }

    @Override
    String getEmailAddress() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getEmailAddress")
        super.emailAddress
    }

    @Override
    AvatarUrlsBean getAvatarUrls() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getAvatarUrls")
        super.avatarUrls
    }

    @Override
    String getDisplayName() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getDisplayName")
        super.displayName
    }

    @Override
    Boolean getActive() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getActive")
        super.active
    }

    @Override
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getEntityProperties")
        // A new helper bound to this user is built on each call, so no helper is cached here.
        new UserEntityProperties(this)
    }

    @Override
    String getTimeZone() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getTimeZone")
        super.timeZone
    }

    @Override
    String getLocale() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getLocale")
        super.locale
    }

    /**
     * Memoized caches the list per instance: only the first call makes the HTTP request, and later
     * calls return that same list even if membership changes. JsonIgnore keeps serialization from
     * triggering the request.
     */
    @Memoized
    @JsonIgnore
    @Override
    List<Group> getGroups() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getGroups")
        def groupsResponse = Unirest.get("/rest/api/2/user/groups")
                .queryString("accountId", accountId)
                .asString()

        // The body is read as a raw List. On failure the closure gets the error value and throws
        // GroupRetrievalException, so no partial list is returned.
        def rawGroups = MappingUtils.convertResponse(groupsResponse, List, ErrorCollection) {
            throw new GroupRetrievalException(it)
        }

        // Turns the untyped list of maps into GroupImpl objects with the shared mapper.
        MappingUtils.objectMapper.convertValue(rawGroups,
                new TypeReference<List<GroupImpl>>() {})
    }

    @JsonIgnore
    @Override
    List<ApplicationRole> getApplicationRoles() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "getApplicationRoles")
        // The roles sit inside a wrapper; safe navigation yields null when the wrapper is absent
        // instead of throwing.
        super.applicationRoles?.items
    }

    @Override
    String toString() {
        // Prints only accountId and displayName, so two users with the same values print the same.
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.users.UserImpl", "toString")
        "User{" +
                "accountId='" + accountId + '\'' +
                ", displayName='" + displayName + '\'' +
                '}'
    }
}
