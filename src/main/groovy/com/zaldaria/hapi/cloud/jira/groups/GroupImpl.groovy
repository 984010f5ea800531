/*
 * Wraps a Jira Cloud group model from the REST client, recording a metrics event on each public
 * call before delegating to the inherited getters. Membership is read from the group member REST
 * endpoint one page at a time. An anonymous iterator tracks the start offset, and its pages are
 * flattened into one iterator of users. Both contains overloads scan those members for a matching
 * account ID, while both add overloads end in an UnsupportedOperationException.
 */
package com.zaldaria.hapi.cloud.jira.groups

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanUserDetails
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference
import io.github.openunirest.http.Unirest

class GroupImpl extends com.atlassian.jira.rest.clientv2.model.Group implements Group {

    @Override
    String getName() {
        // Each method records its class and method name before doing its work; contains(User) and
        // add(User) record twice because they delegate to another overload.
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getName")
        return super.getName()
    }

    @Override
    String getGroupId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getGroupId")
        return super.getGroupId()
    }

    @Override
    String getSelf() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getSelf")
        return super.getSelf()
    }

    /**
     * JsonIgnore keeps Jackson from treating members as a property, so mapping this object does
     * not call the getter and its REST requests.
     */
    @JsonIgnore
    @Override
    Iterator<User> getMembers() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "getMembers")
        // Fetches one page of group members per call to next()
        return IteratorUtils.flatten(new Iterator<List<User>>() {

            // Starts true so the first next() always sends a request, even for an empty group,
            // where a total of 0 sets it false after that one call.
            private boolean hasMoreResults = true
            private int offset = 0

            @Override
            boolean hasNext() {
                return hasMoreResults
            }

            @Override
            List<User> next() {
                def membersResponse = Unirest.get("/rest/api/2/group/member")
                    .queryString("groupname", name)
                    .queryString("startAt", offset)
                    .asString()
                // The closure turns the ErrorCollection it receives into an
                // ExceptionWithErrorCollection, so a failed request ends iteration with that
                // exception.
                def pageBeanUserDetails = MappingUtils.convertResponse(membersResponse, PageBeanUserDetails, ErrorCollection) {
                    throw new ExceptionWithErrorCollection(it)
                }
                def users = MappingUtils.objectMapper.convertValue(pageBeanUserDetails.values, new TypeReference<List<UserImpl>>() {})
                // Example: a total of 120 with pages of 50 gives offsets 50, 100 and 120, and only
                // the third page sets hasMoreResults to false.
                offset += users.size()
                hasMoreResults = pageBeanUserDetails.total > offset
                return users
            }
        })
    }

    @Override
    boolean contains(User user) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "contains")
        return this.contains(user.accountId)
    }

    @Override
    boolean contains(String accountId) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "contains")
        // find yields the first matching user or null, which Groovy truth turns into true or
        // false; it may walk several member pages before deciding.
        return members.find {
            it.accountId == accountId
        }
    }

    @Override
    boolean add(User applicationUser) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "add")
        // Delegates to the String overload, which always throws, so this never returns normally.
        return this.add(applicationUser.accountId)
    }

    @Override
    boolean add(String accountId) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "add")
        throw new UnsupportedOperationException("This method will be removed on August 1, 2025.")
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.groups.GroupImpl", "toString")
        return "Group: ${name}"
    }
}
