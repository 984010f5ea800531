/*
 * Wraps the generated Jira REST client project model so that every read is first recorded with
 * CloudMetricsCollector and then answered from the inherited field. User and component fields are
 * re-mapped through the shared object mapper into this library's own types. Writes go straight to
 * the Jira REST v2 API through Unirest: update sends a body built by a delegate seeded with the
 * current key and name, and delete removes by key. Failed responses become project-specific
 * exceptions through MappingUtils.convertResponse. getEmail is the only getter that may call the
 * network, and it stores what it gets on the model.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.Component
import com.zaldaria.hapi.cloud.jira.components.ComponentImpl
import com.zaldaria.hapi.cloud.jira.components.ComponentsImplementation
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectUpdateDelegate
import com.zaldaria.hapi.cloud.jira.spaces.Space
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.projects.ProjectDeletionException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectUpdateException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers
import com.atlassian.jira.rest.clientv2.model.ProjectInsight
import com.atlassian.jira.rest.clientv2.model.ProjectPermissions
import com.atlassian.jira.rest.clientv2.model.Version
import com.elvera.fixture.groovy.ClosureUtil

import groovy.util.logging.Slf4j

import io.github.openunirest.http.Unirest

import java.time.OffsetDateTime

/**
 * Implementation class to wrap the REST client project model with a fluent syntax.
 */
@Slf4j
class ProjectImpl extends com.atlassian.jira.rest.clientv2.model.Project implements Project, Space {

    /**
     * Each getter records a metric under this class name and its own method name before returning,
     * so reads made by other code paths are counted too.
     */
    String getId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getId')
        return super.id
    }

    String getKey() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getKey')
        return super.key
    }

    String getDescription() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getDescription')
        return super.description
    }

    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getName')
        return super.name
    }

    /**
     * Builds a new list on each call, converting each raw component field by field into
     * ComponentImpl, so changes to the returned objects do not reach the wrapped model.
     */
    @Override
    Collection<com.zaldaria.hapi.cloud.jira.components.Component> getComponents() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getComponents')
        return super.components.collect {
            MappingUtils.objectMapper.convertValue(it, ComponentImpl)
        }
    }

    /**
     * Converts the raw lead into a fresh UserImpl on every call rather than returning the stored
     * object.
     */
    @Override
    User getLead() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getLead')
        return MappingUtils.objectMapper.convertValue(super.lead, UserImpl)
    }

    @Override
    List<IssueTypeDetails> getIssueTypes() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getIssueTypes')
        return super.issueTypes
    }

    @Override
    String getUrl() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getUrl')
        return super.url
    }

    /**
     * The request is keyed by project id. If the body or the emailAddress entry is absent, the
     * chain yields null and nothing is cached, so the next call asks the server again. An empty
     * string is also falsy in Groovy and likewise triggers a new request.
     */
    @Override
    String getEmail() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getEmail')
        // Fetched lazily and cached on the model when not already present
        return super.email ?: (this.email = Unirest.get(
                "/rest/api/2/project/${this.id}/email"
        ).asJson().body?.getObject()?.get("emailAddress"))
    }

    @Override
    AssigneeTypeEnum getAssigneeType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getAssigneeType')
        return super.assigneeType
    }

    @Override
    List<Version> getVersions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getVersions')
        return super.versions
    }

    @Override
    ProjectCategory getProjectCategory() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getProjectCategory')
        return super.projectCategory
    }

    @Override
    ProjectTypeKeyEnum getProjectTypeKey() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getProjectTypeKey')
        return super.projectTypeKey
    }

    /**
     * Returns the wrapper Boolean as stored, so callers may receive null rather than false.
     */
    @Override
    Boolean isSimplified() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'isSimplified')
        return super.simplified
    }

    @Override
    StyleEnum getStyle() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getStyle')
        return super.style
    }

    @Override
    Boolean isPrivate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'isPrivate')
        return super.isPrivate
    }

    @Override
    ProjectPermissions getPermissions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getPermissions')
        return super.permissions
    }

    @Override
    UUID getUuid() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getUuid')
        return super.uuid
    }

    @Override
    ProjectInsight getInsight() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getInsight')
        return super.insight
    }

    @Override
    OffsetDateTime getRetentionTillDate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getRetentionTillDate')
        return super.retentionTillDate
    }

    @Override
    OffsetDateTime getArchivedDate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getArchivedDate')
        return super.archivedDate
    }

    @Override
    User getArchivedBy() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getArchivedBy')
        return MappingUtils.objectMapper.convertValue(super.archivedBy, UserImpl)
    }

    /**
     * Creates a new ProjectEntityProperties bound to this project on each call; no instance is
     * shared between calls.
     */
    @Override
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'getEntityProperties')
        return new ProjectEntityProperties(this)
    }

    @Override
    Project update(
        @DelegatesTo(ProjectUpdateDelegate)
        Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'update' )

        // Seeding key and name means the PUT body carries the current values even when the closure
        // sets neither of them.
        def projectUpdateDelegate = new ProjectUpdateDelegate(key: this.key, name: this.name)
        // Delegate-first resolution makes unqualified assignments in the closure land on the
        // update delegate instead of the caller's scope.
        def delegate = ClosureUtil.callWithDelegateFirst(specification, projectUpdateDelegate)
        // Addressed by id rather than key, so the request still reaches the project when the
        // closure changes its key.
        def response = Unirest.put("/rest/api/2/project/${this.id}")
            .header('Content-Type', 'application/json')
            .body(delegate)
            .asString()

        // On an error response the closure receives the parsed ErrorCollection and throws, so the
        // return below runs only on success.
        def projectIdentifiers = MappingUtils.convertResponse(response, ProjectIdentifiers, ErrorCollection) {
            throw new ProjectUpdateException(it)
        }

        // This instance is not refreshed; it keeps the pre-update values, and callers should use
        // the returned project instead.
        return new LazyLoadedProject(projectIdentifiers)
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'delete')
        // Addressed by key, with enableUndo set to false so Jira is not asked to keep the project
        // restorable.
        def deleteResponse = Unirest.delete("/rest/api/2/project/${this.key}")
            .queryString('enableUndo', false)
            .asString()

        // Only an error body is parsed here; a successful delete returns nothing to the caller.
        MappingUtils.convertResponse(deleteResponse, ErrorCollection) {
            // A 504 leaves the outcome unknown, so Jira's error messages are replaced by one
            // message naming the key, for example "Project deletion request timed out for project
            // 'ABC'."
            if (deleteResponse.status == 504) {
                String errorMessage = "Project deletion request timed out for project '${this.key}'."
                log.warn(errorMessage + """
                    The deletion may still be processing in the background,
                    but we cannot confirm completion due to the timeout.
                    Recommendation: Check Jira Cloud UI to verify deletion status.""")
                it.errorMessages = [errorMessage]
            }
            // Every failure, a timeout included, ends in a ProjectDeletionException, even though a
            // timed-out deletion may still finish.
            throw new ProjectDeletionException(it)
        }
    }

    /**
     * The empty default closure lets callers pass only a name and accept default component
     * settings.
     */
    @Override
    Component createComponent(
        String name,
        @DelegatesTo(ComponentCreateDelegate)
        Closure<?> specification = {}) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'createComponent')
        // Creation is done by project key in the components implementation, and its result is
        // returned as the method's last expression.
        ComponentsImplementation.PROJECTS_COMPONENTS.createProjectComponent(this.key, name, specification)
    }

    /**
     * Also counted as a metric, so string interpolation or logging of a project adds entries; a
     * project keyed ABC renders as "Project: ABC".
     */
    String toString() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.projects.ProjectImpl', 'toString')
        return "Project: ${this.key}"
    }
}
