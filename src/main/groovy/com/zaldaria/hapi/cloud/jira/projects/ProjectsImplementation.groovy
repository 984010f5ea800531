/*
 * Looks up, creates and pages through Jira Cloud projects through the REST API v2 using Unirest.
 * Lookups by key or id share one GET that expands permissions and maps the JSON to ProjectImpl.
 * Creation fills a request body with defaults, lets the caller's closure override them, posts it
 * and wraps the returned identifiers. Listing flattens an anonymous page iterator into single
 * projects; its offset and has-more flag change with each next call. Error responses are read as
 * ErrorCollection and turned into creation or retrieval exceptions.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectCreateDelegate
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.jira.exceptions.projects.ProjectCreationException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanProject
import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.ProjectsImplementationApi
import groovy.lang.DelegatesTo
import io.github.openunirest.http.Unirest

/**
 * The implementation behind a {@link com.zaldaria.hapi.cloud.jira.projects.Project Project}
 */
class ProjectsImplementation implements ProjectsImplementationApi<Project> {
    /**
     * Shared instance; the class holds no state of its own, so one instance can serve every
     * caller.
     */
    static final ProjectsImplementation PROJECTS = new ProjectsImplementation()

    @Override
    Project getByKey(String key) {
        return getByIdOrKey(key)
    }

    @Override
    Project create(String key, String name, @DelegatesTo(ProjectCreateDelegate)
            Closure<?> specification = {}) {
        // Defaults are a business project led by the logged-in user; any of them can be replaced
        // inside the specification closure.
        def projectCreateDelegate = new ProjectCreateDelegate([
                key: key,
                name: name,
                projectTypeKey: com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum.BUSINESS,
                leadAccountId: Users.loggedInUser.accountId,
        ])
        // Delegate-first resolution sends the closure's assignments to the delegate, and this runs
        // before the POST, so overrides end up in the serialized body.
        ClosureUtil.callWithDelegateFirst(specification, projectCreateDelegate)

        def response = Unirest.post("/rest/api/2/project").header("Content-Type", "application/json")
                .body(projectCreateDelegate).asString()

        def projectIdentifiers = MappingUtils.convertResponse(response,
                ProjectIdentifiers,
                ErrorCollection,
                { t -> throw new ProjectCreationException(t) })

        // The create response carries only identifiers, so the project is built from them rather
        // than fetched again here.
        return new LazyLoadedProject(projectIdentifiers)
    }

    Project getById(Long id) {
        // The same endpoint takes a numeric id or a key, so the id is passed as text.
        return getByIdOrKey(id.toString())
    }

    ProjectIterator getAllProjects() {
        return new ProjectIterator(IteratorUtils.flatten(new Iterator<List<Project>>() {
            // Starts true, so the first next call always fetches the page at offset zero.
            private boolean hasMoreResults = true
            private int offset = 0

            @Override
            boolean hasNext() {
                return hasMoreResults
            }

            @Override
            List<Project> next() {
                def response = Unirest.get("/rest/api/2/project/search")
                        .header("Content-Type", "application/json")
                        .queryString("startAt", offset)
                        .queryString("expand",
                        "insight,description,projectKeys,lead,issueTypes")
                        .asString()
                def searchResults = MappingUtils.convertResponse(response,
                        PageBeanProject,
                        ErrorCollection,
                        { t -> throw new ProjectRetrievalException(t) })

                // Example: with a total of 120 and pages of 50, offset goes 50, 100, 120, and the
                // last page sets the flag to false.
                offset += searchResults.values.size()
                hasMoreResults = searchResults.total > offset

                // The shared object mapper turns the raw page values into ProjectImpl instances.
                return MappingUtils.objectMapper.convertValue(searchResults.values, new TypeReference<List<ProjectImpl>>() {})
            }
        }))
    }

    private static Project getByIdOrKey(String keyOrId) {
        def response = Unirest.get('/rest/api/2/project/' + keyOrId)
                .queryString("expand", "permissions")
                .asString()
        return MappingUtils.convertResponse(response, ProjectImpl, ErrorCollection,
                { t -> throw new ProjectRetrievalException(t) })
    }
}
