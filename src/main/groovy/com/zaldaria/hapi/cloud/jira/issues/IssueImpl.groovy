/*
 * Wraps a Jira Cloud issue bean so that typed getters read its raw fields map and convert each
 * entry with the shared Jackson mapper into REST model objects, users, timestamps or lazily loaded
 * issue references. When the bean lacks names, schema, transitions or some field values, the
 * getters fall back to a single cached GET of the issue with those sections expanded. Actions such
 * as commenting, linking, transitioning, updating and deleting send their own REST calls and turn
 * error responses into the matching exception. Transition and update return a fresh lazily loaded
 * issue rather than changing this object, and most public methods record a usage metric before
 * doing their work.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueTransitionDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.cloud.jira.workitems.WorkItem
import com.zaldaria.hapi.jira.exceptions.issues.CommentCreationException
import com.zaldaria.hapi.jira.exceptions.issues.CommentRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.DuplicateCustomFieldException
import com.zaldaria.hapi.jira.exceptions.issues.IssueDeletionException
import com.zaldaria.hapi.jira.exceptions.issues.IssueTransitionValidationException
import com.zaldaria.hapi.jira.exceptions.issues.LinkCreationValidationException
import com.zaldaria.hapi.jira.exceptions.issues.LinkDeletionValidationException
import com.zaldaria.hapi.jira.exceptions.issues.NoSuchCustomFieldException
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.IssueBean
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.IssueLinkTypes
import com.atlassian.jira.rest.clientv2.model.IssueTransition
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.JsonTypeBean
import com.atlassian.jira.rest.clientv2.model.PageOfComments
import com.atlassian.jira.rest.clientv2.model.Priority
import com.atlassian.jira.rest.clientv2.model.Project
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Resolution
import com.atlassian.jira.rest.clientv2.model.SecurityLevel
import com.atlassian.jira.rest.clientv2.model.Status
import com.atlassian.jira.rest.clientv2.model.Version
import com.atlassian.jira.rest.clientv3.model.CreatedIssue
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elvera.fixture.groovy.ClosureUtil
import groovy.json.JsonOutput
import groovy.lang.DelegatesTo
import groovy.transform.Memoized
import groovy.util.logging.Slf4j
import io.github.openunirest.http.Unirest
import java.sql.Timestamp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Default implementation of an {@link Issue}
 */
@Slf4j
class IssueImpl extends IssueBean implements WorkItem {
    /**
     * Paging defaults for the bulk comment readers: start at the first comment and ask for up to
     * 100 per request.
     */
    private static final int DEFAULT_START_AT_COMMENTS = 0
    private static final int DEFAULT_MAX_RESULTS_COMMENTS = 100
    /**
     * Values for the comment endpoint's orderBy parameter; the leading minus asks for the
     * newest-created comments first.
     */
    private static final String ORDER_BY_ASCENDING = 'created'
    private static final String ORDER_BY_DESCENDING = '-created'

    /**
     * Shared mapper used by every typed getter below; it is excluded from JSON so that converting
     * or serialising the issue leaves it out.
     */
    @JsonIgnore
    final ObjectMapper objectMapper = MappingUtils.objectMapper

    @Override
    String getKey() {
        // Returns the key held by the bean without any REST lookup; toString, refresh, delete and
        // the REST paths built from it all depend on this value.
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getKey')
        return super.key
    }

    @Override
    String getId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getId')
        return super.id
    }

    @Override
    String getSelf() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSelf')
        return super.self
    }

    @Override
    Map<String, Object> getFields() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getFields')
        // Fills an empty fields map from the expanded REST copy, so a bean built from a partial
        // payload still has data for every typed getter that reads through here.
        if (!super.fields && issueFromRestAPI) {
            super.fields = issueFromRestAPI.fields
        }

        // A new wrapper is returned on each call: a key absent from the local map is looked up in
        // the REST copy, and it gives null when that copy could not be fetched.
        return super.fields.withDefault { key ->
            issueFromRestAPI ? issueFromRestAPI.fields[key] : null
        }
    }

    @Override
    Map<String, String> getNames() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getNames')
        // Names map field ids such as customfield_10010 to display names; an empty map is replaced
        // by the REST copy's, and the custom field lookups below depend on it.
        if (!super.names && issueFromRestAPI) {
            super.names = issueFromRestAPI.names
        }

        return super.names
    }

    @Override
    Map<String, JsonTypeBean> getSchema() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSchema')

        // Schema entries give each field's type; getCustomFieldAndConvert reads them to decide
        // which values become Timestamps.
        if (!super.schema && issueFromRestAPI) {
            super.schema = issueFromRestAPI.schema
        }

        return super.schema
    }

    @Override
    List<IssueTransition> getTransitions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getTransitions')
        // An empty or missing list is replaced by the expanded REST copy's transitions;
        // transition() depends on each entry's name, id and isAvailable flag.
        if (!super.transitions && issueFromRestAPI) {
            super.transitions = issueFromRestAPI.transitions
        }

        return super.transitions
    }

    static IssueImpl fromMap(Map map) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'fromMap')
        // Builds an instance from a raw issue map through the shared mapper, so the map's keys
        // must match the bean's properties such as key, id, self and fields.
        return MappingUtils.objectMapper.convertValue(map, IssueImpl)
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'toString')
        // Returning the key means string interpolation of an issue yields its key.
        return key
    }

    @Override
    boolean isCustomFieldInContext(String customFieldName) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'isCustomFieldInContext')
        // Matches display names, so the check is true when at least one field carries that name,
        // including when several do.
        names.containsValue(customFieldName)
    }

    @Override
    boolean isCustomFieldInContext(Long customFieldId) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'isCustomFieldInContext')
        // Builds the field id from the number, so 10010 becomes customfield_10010, and looks for
        // it among the names map's keys.
        names.containsKey("customfield_${customFieldId}".toString())
    }

    /**
     * Cached copy of the issue fetched with names, schema and transitions expanded; excluded from
     * JSON and left null until first needed.
     */
    @JsonIgnore
    private IssueBean refreshedIssue

    @JsonIgnore
    IssueBean getIssueFromRestAPI() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getIssueFromRestAPI')
        // Only a successful fetch is kept; after a failure the cache stays null, so the next call
        // sends the request again.
        if (refreshedIssue == null) {
            try {
                // The expand parameter requests the transitions, names and schema sections that
                // getTransitions, getNames and getSchema fall back on.
                refreshedIssue = Unirest
                    .get("/rest/api/2/issue/$key")
                    .queryString('expand', 'transitions,names,schema')
                    .asObject(IssueBean).getBody()
            } catch (Exception e) { // any failure is only logged and leaves the missing data unset
                log.warn("We failed to fetch the issue for supplementing some missing data", e)
            }
        }

        return refreshedIssue
    }

    @Override
    String getSummary() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSummary')
        return fields.summary
    }

    @Override
    Project getProjectObject() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getProjectObject')
        return objectMapper.convertValue(fields.project, Project)
    }

    @Override
    @JsonIgnore
    Long getProjectId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getProjectId')
        // Null-safe: with no project in the fields the id is null; otherwise the project's id is
        // coerced to Long.
        projectObject?.id as Long
    }

    @Override
    IssueTypeDetails getIssueType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getIssueType')
        return objectMapper.convertValue(fields.issuetype, IssueTypeDetails)
    }

    @Override
    User getAssignee() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAssignee')
        // An unassigned issue has a null assignee entry, which the converter turns into null, so
        // getAssigneeId returns null through safe navigation.
        return objectMapper.convertValue(fields.assignee, UserImpl)
    }

    @Override
    User getAssigneeUser() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAssigneeUser')
        return getAssignee()
    }

    @Override
    String getAssigneeId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAssigneeId')
        return assignee?.accountId
    }

    @Override
    Collection<ProjectComponent> getComponents() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getComponents')
        return objectMapper.convertValue(fields.components, Issue.PROJECT_COMPONENT_COLLECTION_TYPE)
    }

    @Override
    Collection<ProjectComponent> getComponentObjects() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getComponentObjects')
        return getComponents()
    }

    @Override
    User getReporterUser() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getReporterUser')
        return objectMapper.convertValue(fields.reporter, UserImpl)
    }

    @Override
    User getReporter() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getReporter')
        // Reads the reporterUser property, so the reporter is converted from the raw reporter
        // entry.
        return this.reporterUser
    }

    @Override
    String getReporterId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getReporterId')
        return reporter?.accountId
    }

    @Override
    User getCreator() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCreator')
        // The creator is reported as the reporter; no separate creator entry is read, so
        // getCreatorId matches getReporterId.
        return reporter
    }

    @Override
    String getCreatorId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCreatorId')
        return reporterId
    }

    @Override
    String getDescription() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getDescription')
        return fields.description
    }

    @Override
    String getEnvironment() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getEnvironment')
        return fields.environment
    }

    @Override
    Collection<Version> getAffectedVersions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAffectedVersions')
        // Affected versions are read from the versions key of the fields map, while fix versions
        // use fixVersions.
        return objectMapper.convertValue(fields.versions, Issue.VERSION_COLLECTION_TYPE)
    }

    @Override
    Collection<Version> getFixVersions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getFixVersions')
        return objectMapper.convertValue(fields.fixVersions, Issue.VERSION_COLLECTION_TYPE)
    }

    @Override
    Timestamp getDueDate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getDueDate')
        // Due dates are plain yyyy-MM-dd strings, so they go through the date converter and become
        // midnight timestamps.
        return convertDateStringToTimestamp(fields.duedate as String)
    }

    @Override
    SecurityLevel getSecurityLevel() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSecurityLevel')
        return objectMapper.convertValue(fields.security, SecurityLevel)
    }

    @Override
    Long getSecurityLevelId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSecurityLevelId')
        // Null when the issue has no security level; otherwise the level's id is coerced to Long.
        return securityLevel?.id as Long
    }

    @Override
    Priority getPriority() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getPriority')
        return objectMapper.convertValue(fields.priority, Priority)
    }

    @Override
    Priority getPriorityObject() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getPriorityObject')
        return this.priority
    }

    @Override
    Resolution getResolution() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getResolution')
        return objectMapper.convertValue(fields.resolution, Resolution)
    }

    @Override
    Resolution getResolutionObject() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getResolutionObject')
        return this.resolution
    }

    @Override
    String getResolutionId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getResolutionId')
        // Null on an unresolved issue because the resolution entry is null.
        return resolution?.id as String
    }

    @Override
    Long getNumber() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getNumber')
        // Returns the numeric issue id, not the number part of the key: an id of "10042" gives
        // 10042 whatever the key is.
        return id as Long
    }

    @Override
    Long getWatches() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getWatches')
        // A missing watches entry or a missing count gives 0 rather than null.
        return (fields.watches?.watchCount as Long) ?: 0
    }

    @Override
    Long getVotes() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getVotes')
        // Unlike getWatches, no default is applied, so a missing votes entry gives null.
        return fields.votes?.votes
    }

    @Override
    Timestamp getResolutionDate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getResolutionDate')
        // An unresolved issue has no resolution date, and the converter returns null for an empty
        // or missing string.
        return convertDateTimeStringToTimestamp(fields.resolutiondate as String)
    }

    @Override
    Timestamp getUpdated() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getUpdated')
        return convertDateTimeStringToTimestamp(fields.updated as String)
    }

    @Override
    Timestamp getCreated() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCreated')
        return convertDateTimeStringToTimestamp(fields.created as String)
    }

    @Override
    Status getStatus() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getStatus')
        return objectMapper.convertValue(fields.status, Status)
    }

    @Override
    String getStatusId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getStatusId')
        return status?.id as String
    }

    @Override
    Status getStatusObject() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getStatusObject')
        return this.status
    }

    @Override
    Long getTimeSpent() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getTimeSpent')
        // Time values are passed through as numbers cast to Long and are null when absent; no unit
        // conversion happens here.
        return fields.timespent as Long
    }

    @Override
    Long getEstimate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getEstimate')
        return fields.timeestimate as Long
    }

    @Override
    Long getOriginalEstimate() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getOriginalEstimate')
        return fields.timeoriginalestimate as Long
    }

    @Override
    Collection<Issue> getSubTaskObjects() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSubTaskObjects')
        // Converts the subtasks entry with the Issue collection type, while getSubtasks converts
        // the same entry with the implementation list type.
        objectMapper.convertValue(getFields().subtasks, Issue.ISSUE_COLLECTION_TYPE)
    }

    @Override
    Issue getParentObject() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getParentObject')
        // Builds the parent from only its key, id and self inside a LazyLoadedIssue instead of
        // converting the embedded parent map.
        return fields.parent ? new LazyLoadedIssue(
            new CreatedIssue(
                key: fields.parent.key, id: fields.parent.id as Long, self: fields.parent.self
            )
        ) : null
    }

    @Override
    Long getParentId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getParentId')
        return fields.parent?.id as Long
    }

    @Override
    boolean isSubTask() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'isSubTask')
        // Groovy truth turns the parent entry into the boolean: a non-empty parent map means
        // subtask, a missing or empty one means not.
        return fields.parent
    }

    @Override
    Issue update(@DelegatesTo(IssueUpdateDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'update')
        // The update is applied from this issue, then a new lazily loaded issue is built from the
        // same key, id and self; callers should use the returned value to see changed fields,
        // since this object's fields are not re-read here.
        IssueUpdateOperation.update(this, specification)
        return new LazyLoadedIssue(new CreatedIssue(
            key: key, id: id, self: self
        ))
    }

    @Override
    Comment addComment(String body) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'addComment')
        // Posts to the v2 comment endpoint by numeric id with a JSON body holding only the text,
        // and converts a success response into a CommentImpl.
        def response = Unirest.post("/rest/api/2/issue/$id/comment")
            .header("Content-Type", "application/json")
            .body(JsonOutput.toJson([body: body]))
            .asString()

        // On an error response the closure throws CommentCreationException with the value
        // convertResponse passes it.
        return MappingUtils.convertResponse(response, CommentImpl, ErrorCollection) {
            throw new CommentCreationException(it)
        }
    }

    private Comment takeTopComment(Iterator<List<Comment>> iterator) {
        // Returns the first comment of the first page, or null when there is no page or the page is
        // empty; both callers ask for a page size of 1, so each makes one request.
        iterator.hasNext() ? iterator.next()?[0] : null
    }

    @Override
    @JsonIgnore
    Comment getLastComment() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getLastComment')
        // Descending order with one result per page makes the newest comment the top of the first
        // page.
        return takeTopComment(getCommentIterator(DEFAULT_START_AT_COMMENTS, 1, false))
    }

    @Override
    @JsonIgnore
    Comment getFirstComment() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getFirstComment')
        // Ascending order with one result per page makes the oldest comment the top of the first
        // page.
        return takeTopComment(getCommentIterator(DEFAULT_START_AT_COMMENTS, 1, true))
    }

    @Override
    Iterator<List<Comment>> getCommentIterator(int startAt, int maxResults, boolean ascending) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCommentIterator')
        // The order is fixed when the iterator is made, so every page follows the same direction.
        String orderBy = ascending ? ORDER_BY_ASCENDING : ORDER_BY_DESCENDING
        return new Iterator<List<Comment>>() {
            // Paging state lives in each iterator, so separate iterators are independent and each
            // starts at startAt.
            private int currentPosition = startAt
            // Starts true so the first page is always requested; hasNext can only turn false after
            // a page has been read.
            private boolean hasMoreResults = true

            @Override
            boolean hasNext() {
                return hasMoreResults
            }

            @Override
            List<Comment> next() {
                // Each next() call sends one request for the page at the current position; hasNext
                // sends none.
                def response = Unirest.get("/rest/api/2/issue/$id/comment")
                    .header("Accept", "application/json")
                    .queryString("startAt", currentPosition)
                    .queryString("maxResults", maxResults)
                    .queryString("orderBy", orderBy)
                    .asString()

                // An error response throws CommentRetrievalException, ending the iteration with no
                // page returned.
                def commentResults = MappingUtils.convertResponse(response, PageOfComments, ErrorCollection) {
                    throw new CommentRetrievalException(it)
                }

                // Advances by the count actually returned rather than by maxResults. With 250
                // comments and maxResults 100 the position goes 0, 100, 200 and then 250, where
                // 250 < 250 is false, so iteration stops after the third page.
                currentPosition += commentResults.comments.size()
                hasMoreResults = currentPosition < commentResults.total

                // Converts the page's raw comments into CommentImpl instances; this list is the
                // value returned by next().
                MappingUtils.objectMapper.convertValue(commentResults.comments, new TypeReference<List<CommentImpl>>() {})
            }
        }
    }

    @Override
    @JsonIgnore
    Collection<Comment> getComments() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getComments')
        // Reads every page of 100, oldest first, and flattens them into one list, so the number of
        // requests grows with the number of comments.
        def iterator = getCommentIterator(DEFAULT_START_AT_COMMENTS, DEFAULT_MAX_RESULTS_COMMENTS,
            true)
        IteratorUtils.flatten(iterator).collect().toList()
    }

    @Override
    @JsonIgnore
    Collection<Comment> getAllCommentsFromOldest() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAllCommentsFromOldest')
        return getComments()
    }

    @Override
    @JsonIgnore
    Collection<Comment> takeCommentsFromOldest(int howMany) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'takeCommentsFromOldest')
        def iterator = getCommentIterator(DEFAULT_START_AT_COMMENTS, DEFAULT_MAX_RESULTS_COMMENTS,
            true)
        // Page size stays at 100 whatever howMany is; the flattened sequence is cut to the first
        // howMany comments, oldest first.
        IteratorUtils.flatten(iterator).take(howMany).collect().toList()
    }

    @Override
    @JsonIgnore
    Collection<Comment> getAllCommentsFromLatest() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAllCommentsFromLatest')
        // Same paging as getComments but newest first, so the whole comment history is read.
        def iterator = getCommentIterator(DEFAULT_START_AT_COMMENTS, DEFAULT_MAX_RESULTS_COMMENTS,
            false)
        IteratorUtils.flatten(iterator).collect().toList()
    }

    @Override
    @JsonIgnore
    Collection<Comment> takeCommentsFromLatest(int howMany) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'takeCommentsFromLatest')
        def iterator = getCommentIterator(DEFAULT_START_AT_COMMENTS, DEFAULT_MAX_RESULTS_COMMENTS,
            false)
        // Newest-first paging cut to howMany, so a howMany of 3 gives the three most recently
        // created comments.
        IteratorUtils.flatten(iterator).take(howMany).collect().toList()
    }

    @Override
    List<Issue> getSubtasks() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getSubtasks')
        // Converts the subtasks entry with the list type for implementations, unlike
        // getSubTaskObjects.
        return objectMapper.convertValue(getFields().subtasks, Issue.ISSUE_IMPL_LIST_TYPE)
    }

    @Override
    Collection<Attachment> getAttachments() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getAttachments')
        // Attachments are read from the attachment key of the fields map.
        return objectMapper.convertValue(fields.attachment, Issue.ATTACHMENT_COLLECTION_TYPE)
    }

    @Override
    void link(String linkDirectionName, Issue target) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'link')
        // Only the target's key is used; the call goes to the key-based overload.
        this.link(linkDirectionName, target.key)
    }

    @Override
    void link(String linkDirectionName, String targetIssueKey) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'link')
        // The phrase is compared with each link type's inward and outward descriptions, not with
        // the type name; the link types are cached per instance.
        def linkTypes = getIssueLinkTypes()

        // Inward descriptions are searched first; on a match the target becomes the inward issue
        // and this issue the outward one, so a phrase that also matches another type's outward
        // description resolves here.
        def inwardLink = linkTypes.issueLinkTypes.find { link -> link.inward == linkDirectionName }
        if (inwardLink) {
            createLink(inwardLink.name, targetIssueKey, key)
            return
        }

        // On an outward match this issue is the inward issue and the target the outward one; a
        // phrase matching neither direction raises LinkCreationValidationException.
        def outwardLink = linkTypes.issueLinkTypes.find { link -> link.outward == linkDirectionName }
        if (outwardLink) {
            createLink(outwardLink.name, key, targetIssueKey)
            return
        }

        throw new LinkCreationValidationException("Could not find a link type matching name '${linkDirectionName}'")
    }

    /**
     * Memoized, so the link types are fetched once per instance and reused by later link calls; a
     * fetch that throws returns no value and so is not cached.
     */
    @Memoized
    private IssueLinkTypes getIssueLinkTypes() {
        def linkTypesResponse = Unirest.get("/rest/api/2/issueLinkType")
            .asString()
        return MappingUtils.convertResponse(linkTypesResponse, IssueLinkTypes, ErrorCollection) {
            throw new LinkCreationValidationException("Failed to fetch issue link types")
        }
    }

    @JsonIgnore
    private void createLink(String linkName, String inwardIssueKey, String outwardIssueKey) {
        // Sends the link type by name and both issues by key; nothing from a successful response
        // is used.
        def response = Unirest.post("/rest/api/2/issueLink")
            .header("Content-Type", "application/json")
            .body([inwardIssue: [key: inwardIssueKey], outwardIssue: [key: outwardIssueKey],
                   type       : [name: linkName]])
            .asString()
        // Only failure handling is supplied: the closure throws LinkCreationValidationException
        // with the value convertResponse passes it.
        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new LinkCreationValidationException(it)
        }
    }

    @Override
    void unlink(String linkTypeName, Issue target) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'unlink')
        this.unlink(linkTypeName, target.key)
    }

    @Override
    void unlink(String linkTypeName, String targetIssueKey) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'unlink')
        // Searches only the links held in this issue's fields, so a link created after this object
        // was built is not found until the issue is reloaded. The outward phrase is paired with
        // outwardIssue and the inward phrase with inwardIssue, and only the first matching link is
        // deleted.
        def issueLink = this.links.find { link ->
            (link.type.outward == linkTypeName && link.outwardIssue?.key == targetIssueKey) ||
                (link.type.inward == linkTypeName && link.inwardIssue?.key == targetIssueKey)
        }

        // No match throws before any request is sent.
        if (!issueLink) {
            throw new LinkDeletionValidationException("Could not find a link named '${linkTypeName}' from ${this.key} to $targetIssueKey")
        }

        // Deletes by the matched link's own id.
        def response = Unirest.delete("/rest/api/2/issueLink/${issueLink.id}")
            .header("Content-Type", "application/json")
            .asString()

        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new LinkDeletionValidationException(it)
        }
    }

    @Override
    @JsonIgnore
    IssueIterator getStories() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getStories')
        // Finds child issues with a JQL search for parent equal to this key and returns an
        // iterator over the results.
        return Issues.search("parent = $key")
    }

    @Override
    List<IssueLink> getInwardLinks() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getInwardLinks')
        // Keeps the links whose inwardIssue is set; getOutwardLinks does the same for
        // outwardIssue.
        return links.findAll { it.inwardIssue }
    }

    @Override
    List<IssueLink> getOutwardLinks() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getOutwardLinks')
        return links.findAll { it.outwardIssue }
    }

    @Override
    List<LabelLike> getLabels() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getLabels')
        // Wraps each raw label string in a LabelLike.
        fields.labels.collect { new LabelLike(it as String) }
    }

    @Override
    Issue refresh() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'refresh')
        // Loads the issue again by key and returns that new object; this instance keeps its old
        // fields.
        return IssuesImplementation.ISSUES.getByKey(key)
    }

    @Override
    Issue createSubTask(String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'createSubTask')
        // Creates the subtask in this issue's project and sets the parent to this key before the
        // caller's closure runs; delegate-first resolution sends the closure's calls to the
        // creation delegate ahead of the caller's own scope.
        Issues.create((fields.project.key as String), issueTypeName) {
            setParent(key)
            ClosureUtil.callWithDelegateFirst(specification, delegate)
        }
    }

    @Override
    @JsonIgnore
    Issue getEpic() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getEpic')
        // Only a parent whose issue type has hierarchy level 1 counts as the epic, and it is then
        // fetched in full by key; any other parent, or none, gives null.
        if (fields.parent && fields.parent?.fields?.issuetype?.hierarchyLevel == 1) {
            Issues.getByKey(fields.parent.key as String)
        } else {
            return null
        }
    }

    @Override
    @JsonIgnore
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getEntityProperties')
        // A new IssueEntityProperties bound to this issue is created on each call.
        return new IssueEntityProperties(this)
    }

    @Override
    Issue transition(String transitionName, @DelegatesTo(IssueTransitionDelegate) Closure<?> specification = {}) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'transition')
        // Transitions are matched by name; if the first transition with that name is unavailable,
        // the call fails here with a fixed message.
        def matchingTransitions = getTransitions().findAll { it.name == transitionName }
        if (matchingTransitions) {
            if (!matchingTransitions.first().isAvailable) {
                throw new IssueTransitionValidationException("This transition is not currently available")
            }
        }

        // With no available match, the exception lists the names of the currently available
        // transitions alongside the requested name.
        def transition = matchingTransitions.find { it.isAvailable }
        if (!transition) {
            def availableTransitions = getTransitions().findAll { it.isAvailable }
            throw new IssueTransitionValidationException(availableTransitions*.name as List<String>, transitionName)
        }

        // The caller's closure fills a transition delegate for this key, and its deferred
        // operations run before its fields and update maps are read into the request body.
        def delegate = ClosureUtil.callWithDelegateFirst(specification,
            new IssueTransitionDelegate(key, this))

        delegate.runDeferredOperations()

        // Uses the v3 endpoint with the transition id and the delegate's fields and update maps;
        // asJson lets an error body be read as a JSON object.
        def response = Unirest.post("/rest/api/3/issue/$id/transitions")
            .header("Content-Type", "application/json")
            .body(JsonOutput.toJson([
                fields    : delegate.fields,
                update    : delegate.update,
                transition: [id: transition.id]
            ]))
            .asJson()

        def body = response.getBody()?.getObject()
        // Only 204 counts as success; for any other status the entries of the errors object, if
        // present, are joined with spaces into the exception message.
        if (response.status != 204) {
            def errors = body?.has("errors") ? body.getJSONObject("errors")
                .collect().join(" ") : ""
            throw new IssueTransitionValidationException("Error while transitioning issue: ${response.status} ${response.statusText}. " + errors)
        }

        // Returns a fresh lazily loaded reference by key, id and self, since this object still
        // holds the status from before the transition.
        return new LazyLoadedIssue(new CreatedIssue(
            key: key, id: id, self: self
        ))
    }

    @Override
    Object getCustomFieldValue(String customFieldName) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCustomFieldValue')
        // Finds the ids whose display name equals the given name: two or more matches throw
        // DuplicateCustomFieldException, none throws NoSuchCustomFieldException, and a single
        // match is read and converted.
        def customFieldIds = getNames().findAll { it.value == customFieldName }*.key

        if (customFieldIds.size() > 1) {
            throw new DuplicateCustomFieldException(customFieldName)
        }

        if (!customFieldIds) {
            throw new NoSuchCustomFieldException(customFieldName)
        }

        return getCustomFieldAndConvert(customFieldIds.first())
    }

    @Override
    Object getCustomFieldValue(Long customFieldId) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getCustomFieldValue')
        def customFieldStringId = "customfield_${customFieldId}".toString()
        // Checks the names map rather than the fields, so a field that is known but empty on this
        // issue passes and returns null below.
        if (!getNames().containsKey(customFieldStringId)) {
            throw new NoSuchCustomFieldException(customFieldId)
        }
        return getCustomFieldAndConvert(customFieldStringId)
    }

    private Object getCustomFieldAndConvert(String customFieldId) {
        // A null value returns null before the schema is consulted.
        if (fields[customFieldId] == null) return null

        // Date fields become midnight Timestamps and datetime fields full Timestamps; any other
        // schema type returns the raw value from the fields map.
        if (getSchema()[customFieldId].type == 'date') {
            return convertDateStringToTimestamp(fields[customFieldId] as String)
        }
        if (getSchema()[customFieldId].type == 'datetime') {
            return convertDateTimeStringToTimestamp(fields[customFieldId] as String)
        }

        return fields[customFieldId]
    }

    Timestamp convertDateStringToTimestamp(String dateStr) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'convertDateStringToTimestamp')
        // Empty or null strings give null. LocalDate.parse expects ISO yyyy-MM-dd, and
        // Timestamp.valueOf reads the start of that day in the JVM's default time zone.
        if (!dateStr) return null

        // Parse the date string into a LocalDate
        LocalDate localDate = LocalDate.parse(dateStr)

        // Convert LocalDate to LocalDateTime at the start of the day
        LocalDateTime localDateTime = localDate.atStartOfDay()

        // Convert LocalDateTime to Timestamp
        return Timestamp.valueOf(localDateTime)
    }

    Timestamp convertDateTimeStringToTimestamp(String dateTimeStr) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'convertDateTimeStringToTimestamp')
        // Empty or null strings give null before any parsing.
        if (!dateTimeStr) return null

        // Parse the datetime string into a LocalDateTime
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
        // The pattern requires milliseconds and a zone offset; the offset is consumed but not
        // applied, so a time written as 10:15:30.000+0200 becomes 10:15:30 in the JVM's default
        // zone rather than an instant shifted by the offset.
        LocalDateTime localDateTime = LocalDateTime.parse(dateTimeStr, formatter)

        // Convert LocalDateTime to Timestamp
        return Timestamp.valueOf(localDateTime)
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'delete')
        // Deletes by key with deleteSubtasks set to true, so Jira is asked to remove any subtasks
        // together with the issue.
        def response = Unirest.delete("/rest/api/2/issue/$key")
            .header("Content-Type", "application/json")
            .queryString("deleteSubtasks", true)
            .asString()

        // Only failure handling is supplied: the closure throws IssueDeletionException with the
        // value convertResponse passes it.
        MappingUtils.convertResponse(response, ErrorCollection) {
            throw new IssueDeletionException(it)
        }
    }

    @Override
    @JsonIgnore
    List<IssueLink> getLinks() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.IssueImpl', 'getLinks')
        // Converts the raw issuelinks entry; unlink, getInwardLinks and getOutwardLinks all read
        // through this method.
        return objectMapper.convertValue(fields.issuelinks, Issue.ISSUE_LINK_LIST_TYPE)
    }
}
