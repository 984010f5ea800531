/*
 * Fetches a component by id, or creates one in a project, over the Jira REST API. It maps the JSON
 * reply to ComponentImpl, or throws a retrieval or creation exception built from the error
 * payload.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.zaldaria.hapi.jira.exceptions.components.ComponentCreationException
import com.zaldaria.hapi.jira.exceptions.components.ComponentRetrievalException
import com.elvera.fixture.groovy.ClosureUtil
import io.github.openunirest.http.Unirest

class ComponentsImplementation {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    static final ComponentsImplementation PROJECTS_COMPONENTS = new ComponentsImplementation()

    Component getProjectComponent(String id) {
        def response = Unirest.get("/rest/api/2/component/$id").asString()

        MappingUtils.convertResponse(response, ComponentImpl.class, ErrorCollection.class) {
            throw new ComponentRetrievalException(it)
        }
    }

    Component createProjectComponent(String key, String name, @DelegatesTo(ComponentCreateDelegate) Closure specification) {
        // Project, name and lead are set before the specification runs, so assignments inside the
        // closure replace these defaults; the lead defaults to the logged-in user's account id.
        def projectComponentCreateDelegate = new ComponentCreateDelegate(project: key, name: name, leadAccountId: Users.loggedInUser.accountId)
        ClosureUtil.callWithDelegateFirst(specification, projectComponentCreateDelegate)

        // Unlike update, this sends the delegate object itself as the body, not the closure call's
        // return value.
        def response = Unirest.post("/rest/api/2/component")
                .header("Content-Type", "application/json")
                .body(projectComponentCreateDelegate)
                .asString()

        MappingUtils.convertResponse(response, ComponentImpl.class, ErrorCollection.class) {
            throw new ComponentCreationException(it)
        }
    }
}
