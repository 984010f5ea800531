/*
 * Declares the read and write contract for a Jira Cloud issue that scripts program against. Most
 * members are accessors that return either plain ids and strings or objects from the generated
 * REST client model, with several deprecated aliases kept beside their replacements. Changes go
 * through closure-configured operations whose closures @DelegatesTo binds to the update,
 * transition and creation delegates, and each of these operations returns an Issue. Comments can
 * be read all at once or paged in either direction, and links can be managed by Issue or by key.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueTransitionDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.utils.TypeReferences
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.IssueTransition
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.JsonTypeBean
import com.atlassian.jira.rest.clientv2.model.Priority
import com.atlassian.jira.rest.clientv2.model.Project
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Resolution
import com.atlassian.jira.rest.clientv2.model.SecurityLevel
import com.atlassian.jira.rest.clientv2.model.Status
import com.atlassian.jira.rest.clientv2.model.Version

import java.sql.Timestamp

import javax.annotation.Nullable

/**
 * A Jira issue within Jira Cloud.
 */
interface Issue {

    /**
     * Interface fields are implicitly public static final, so each type reference is created once
     * and shared by every implementation and caller.
     */
    TypeReferences.VersionCollectionType VERSION_COLLECTION_TYPE = new TypeReferences.VersionCollectionType()
    TypeReferences.IssueCollectionType ISSUE_COLLECTION_TYPE = new TypeReferences.IssueCollectionType()
    TypeReferences.IssueLinkListType ISSUE_LINK_LIST_TYPE = new TypeReferences.IssueLinkListType()
    TypeReferences.IssueImplListType ISSUE_IMPL_LIST_TYPE = new TypeReferences.IssueImplListType()
    TypeReferences.AttachmentCollectionType ATTACHMENT_COLLECTION_TYPE = new TypeReferences.AttachmentCollectionType()
    TypeReferences.ProjectComponentCollectionType PROJECT_COMPONENT_COLLECTION_TYPE = new TypeReferences.ProjectComponentCollectionType()

    /**
     * Key and id are distinct String identifiers of the same issue.
     */
    String getKey()

    String getId()

    /**
     * Returns the full project model from the REST client; getProjectId exposes only its Long id.
     */
    Project getProjectObject()

    Long getProjectId()

    IssueTypeDetails getIssueType()

    /**
     * Declares the same User type as getAssigneeUser, while getAssigneeId returns only the account
     * id.
     */
    User getAssignee()

    /**
     * Returns the {@link User} assigned to the Issue
     */
    User getAssigneeUser()

    /**
     * Returns the account id of user assigned to the Issue
     */
    String getAssigneeId()

    /**
     * Both component accessors declare the same ProjectComponent collection type.
     */
    Collection<ProjectComponent> getComponents()

    Collection<ProjectComponent> getComponentObjects()

    /**
     * Returns the {@link User} who reported the Issue
     */
    User getReporterUser()

    /**
     * Reporter mirrors the return type of getReporterUser; the creator below is a separate field
     * from the reporter.
     */
    User getReporter()

    /**
     * Returns the account id of the user who reported the Issue
     */
    String getReporterId()

    User getCreator()

    /**
     * Returns the account id of the user who created Issue
     */
    String getCreatorId()

    String getDescription()

    String getSummary()

    String getEnvironment()

    /**
     * Affected and fix versions come back as REST client Version models.
     */
    Collection<Version> getAffectedVersions()

    Collection<Version> getFixVersions()

    /**
     * Dates are exposed as java.sql.Timestamp values.
     */
    Timestamp getDueDate()

    SecurityLevel getSecurityLevel()

    /**
     * Gives the Long id alongside the full level object from getSecurityLevel.
     */
    Long getSecurityLevelId()

    Priority getPriority()

    /**
     * @deprecated use {@link #getPriority()}
     */
    @Deprecated
    @Nullable
    Priority getPriorityObject()

    /**
     * The resolution id is a String, while the security level and project ids are Long.
     */
    String getResolutionId()

    Resolution getResolution()

    /**
     * @deprecated use {@link #getResolution()} instead
     */
    @Deprecated
    Resolution getResolutionObject()

    Long getNumber()

    Long getVotes()

    Long getWatches()

    Timestamp getCreated()

    Timestamp getUpdated()

    Timestamp getResolutionDate()

    Status getStatus()

    /**
     * The status id is a String, and the status itself is a REST client model.
     */
    String getStatusId()

    /**
     * @deprecated use {@link #getStatus()} instead
     */
    @Deprecated
    Status getStatusObject()

    /**
     * Estimate and time-spent values are plain Longs, and the interface states no unit for them.
     */
    Long getOriginalEstimate()

    Long getEstimate()

    Long getTimeSpent()

    /**
     * Pairs with getParentId and getParentObject, which describe the parent of a sub-task.
     */
    boolean isSubTask()

    /**
     * If this is a Sub-Task, this will return the parent issue's ID
     */
    Long getParentId()

    /**
     * Resolves the parent as a full Issue rather than as its id.
     */
    Issue getParentObject()

    /**
     * Updates issue fields using a delegate to facilitate one-line edits
     */
    Issue update(@DelegatesTo(IssueUpdateDelegate) Closure<?> impl)

    /**
     * Convenience method for adding a comment
     *
     * @param comment
     */
    Comment addComment(final String comment)

    /**
     * Returns the comments as one collection; the take, get and iterator methods below give
     * ordered and paged access.
     */
    Collection<Comment> getComments()

    /**
     * Sub-tasks are available both as a List and as a Collection of Issue.
     */
    List<Issue> getSubtasks()

    Collection<Issue> getSubTaskObjects()

    /**
     * Linking takes the link type name plus the other issue, given as an Issue here or by key in
     * the overload below.
     */
    void link(String linkName, Issue issue)

    void link(String linkName, String issueKey)

    /**
     * Unlink mirrors link and accepts the target either as an Issue or as its key.
     */
    void unlink(String linkName, Issue issue)

    void unlink(String linkName, String issueKey)

    /**
     * Returns the epic as an Issue; getStories covers the reverse direction.
     */
    Issue getEpic()

    /**
     * Gives access to the issue's entity properties through an EntityProperties object.
     */
    EntityProperties getEntityProperties()

    String getSelf()

    /**
     * Search for linked stories if this is an epic. Otherwise return nothing.
     *
     * @return IssueIterator for each linked issue
     */
    IssueIterator getStories()

    // Returns links where issues are inward of this issue
    List<IssueLink> getInwardLinks()

    // Returns links where issues are outward of this issue
    List<IssueLink> getOutwardLinks()

    /**
     * Labels are returned as LabelLike values rather than plain strings.
     */
    List<LabelLike> getLabels()

    /**
     * Returns an Issue, as update and transition do, rather than void.
     */
    Issue refresh()

    /**
     * Returns the attachments of the issue.
     */
    Collection<Attachment> getAttachments()

    /**
     * Create sub-task against parent
     * @param issueTypeName
     * @param closure used to customise the subtask
     * @return the created issue
     */
    Issue createSubTask(String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure<?> closure)

    /**
     * Transition the issue using the name of the transition
     * @param transition
     */
    Issue transition(String transition)

    /**
     * Transition the issue using the name of the transition and with the option
     * to add a comment or modify the resolution of the issue.
     * @param transition
     * @param impl
     */
    Issue transition(String transition, @DelegatesTo(IssueTransitionDelegate) Closure<?> impl)

    /**
     * Returns all field values by their names or ids
     * @return Map<String, Object> where key is the field id or name
     */
    Map<String, Object> getFields()

    /**
     * Get the value of a custom field by its field name. String and Number types are returned directly,
     * otherwise a map is returned of type Map<String, Object> or List<Map<String, Object>>
     * @param fieldName
     * @return value of a custom field
     */
    Object getCustomFieldValue(String fieldName)

    /**
     * Get the value of a custom field by its field id. String and Number types are returned directly,
     * otherwise a map is returned of type Map<String, Object> or List<Map<String, Object>>
     * @param fieldId
     * @return value of a custom field
     */
    Object getCustomFieldValue(Long fieldId)

    /**
     * Delete the issue.
     */
    void delete()

    /**
     * Map with String keys, paired with the per-field JsonTypeBean descriptors from getSchema.
     */
    Map<String, String> getNames()

    /**
     * JsonTypeBean is the REST client's field schema description, keyed by String as in getNames.
     */
    Map<String, JsonTypeBean> getSchema()

    /**
     * @return the transitions available to this issue
     */
    List<IssueTransition> getTransitions()

    /**
     * @return true if the custom field can be found in the issue
     */
    boolean isCustomFieldInContext(String customFieldName)

    /**
     * @return true if the custom field can be found in the issue
     */
    boolean isCustomFieldInContext(Long customFieldId)

    /**
     * Unfiltered counterpart to getInwardLinks and getOutwardLinks, with the same IssueLink
     * element type.
     */
    List<IssueLink> getLinks()

    /**
     * Takes the specified number of comments, starting from the first comment.
     * @param maxResults the maximum number of results to take
     * @return the collection of comments
     */
    Collection<Comment> takeCommentsFromOldest(int maxResults)

    /**
     * Gets all comments from the issue
     * @return the collection of comments
     */
    Collection<Comment> getAllCommentsFromOldest()

    /**
     * Takes the specified number of comments, starting from the latest comment.
     * @param maxResults the maximum number of results to take
     * @return the collection of comments
     */
    Collection<Comment> takeCommentsFromLatest(int maxResults)

    /**
     * Gets all comments from the issue starting from the latest and working backwards
     *
     * @return the collection of comments
     */
    Collection<Comment> getAllCommentsFromLatest()

    /**
     * @return the latest comment
     */
    Comment getLastComment()

    /**
     * @return the earliest comment
     */
    Comment getFirstComment()

    /**
     * @return an iterator for paging through the comments
     */
    Iterator<List<Comment>> getCommentIterator(int startAt, int maxResults, boolean ascending)

}
