/*
 * Stand-in for the issue tracker's REST v2 models: plain beans that the shared Jackson mapper
 * fills from the service's JSON, holding only the properties the library reads. Fields that the
 * library's own subclasses expose under another type are public fields without getters. Enums
 * carry the JSON values the service uses.
 */
package com.atlassian.jira.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

import java.time.OffsetDateTime

class ErrorCollection {
    List<String> errorMessages = []
    Map<String, String> errors = [:]
}

class User {
    String self
    String key
    String accountId
    AccountTypeEnum accountType
    String name
    String emailAddress
    AvatarUrlsBean avatarUrls
    String displayName
    Boolean active
    String timeZone
    String locale
    public RoleList applicationRoles

    // Named for Jackson, so the roles are still read when a subclass hides its own getter of them.
    @JsonProperty('applicationRoles')
    void setApplicationRoles(RoleList applicationRoles) {
        this.applicationRoles = applicationRoles
    }

    static class RoleList {
        List<ApplicationRole> items
    }

    enum AccountTypeEnum {
        ATLASSIAN('atlassian'), APP('app'), CUSTOMER('customer'), UNKNOWN('unknown')

        @JsonValue
        final String value

        AccountTypeEnum(String value) { this.value = value }

        @JsonCreator
        static AccountTypeEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }
}

/**
 * Avatar sizes are kept as free map keys of any name, whereas the tracker's generated client model
 * has one property for each of its fixed avatar sizes.
 */
class AvatarUrlsBean {
    private final Map<String, String> urls = [:]

    @JsonAnyGetter
    Map<String, String> getUrls() { urls }

    @JsonAnySetter
    void setUrl(String size, String url) { urls[size] = url }
}

class ApplicationRole {
    String key
    String name
}

class Group {
    String name
    String groupId
    String self
}

class PageBeanUserDetails {
    List<Map<String, Object>> values
    Long total
}

class Project {
    String id
    String key
    String description
    String name
    public List<ProjectComponent> components
    public User lead
    List<IssueTypeDetails> issueTypes
    String url
    String email
    AssigneeTypeEnum assigneeType
    List<Version> versions
    ProjectCategory projectCategory
    ProjectTypeKeyEnum projectTypeKey
    Boolean simplified
    StyleEnum style
    Boolean isPrivate
    ProjectPermissions permissions
    UUID uuid
    ProjectInsight insight
    OffsetDateTime retentionTillDate
    OffsetDateTime archivedDate
    public User archivedBy

    enum AssigneeTypeEnum {
        PROJECT_LEAD('PROJECT_LEAD'), UNASSIGNED('UNASSIGNED')

        @JsonValue
        final String value

        AssigneeTypeEnum(String value) { this.value = value }

        @JsonCreator
        static AssigneeTypeEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }

    enum ProjectTypeKeyEnum {
        SOFTWARE('software'), SERVICE_DESK('service_desk'), BUSINESS('business')

        @JsonValue
        final String value

        ProjectTypeKeyEnum(String value) { this.value = value }

        @JsonCreator
        static ProjectTypeKeyEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }

    enum StyleEnum {
        CLASSIC('classic'), NEXT_GEN('next-gen')

        @JsonValue
        final String value

        StyleEnum(String value) { this.value = value }

        @JsonCreator
        static StyleEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }
}

class CreateProjectDetails {
    enum ProjectTemplateKeyEnum {
        BUSINESS_PROJECT_MANAGEMENT('com.atlassian.jira-core-project-templates:jira-core-simplified-project-management'),
        BUSINESS_TASK_TRACKING('com.atlassian.jira-core-project-templates:jira-core-simplified-task-tracking'),
        SOFTWARE_KANBAN('com.pyxis.greenhopper.jira:gh-simplified-kanban-classic'),
        SOFTWARE_SCRUM('com.pyxis.greenhopper.jira:gh-simplified-scrum-classic')

        @JsonValue
        final String value

        ProjectTemplateKeyEnum(String value) { this.value = value }

        @JsonCreator
        static ProjectTemplateKeyEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }
}

class ProjectIdentifiers {
    Long id
    String key
    String self
}

class PageBeanProject {
    List<Map<String, Object>> values
    Long total
}

class ProjectCategory {
    String id
    String name
}

class ProjectInsight {
    Long totalIssueCount
    OffsetDateTime lastIssueUpdateTime
}

class ProjectPermissions {
    Boolean canEdit
}

class ProjectComponent {
    String id
    String name
    String description
    public User lead
    AssigneeTypeEnum assigneeType
    String project
    String projectId

    enum AssigneeTypeEnum {
        PROJECT_DEFAULT('PROJECT_DEFAULT'), COMPONENT_LEAD('COMPONENT_LEAD'), PROJECT_LEAD('PROJECT_LEAD'), UNASSIGNED('UNASSIGNED')

        @JsonValue
        final String value

        AssigneeTypeEnum(String value) { this.value = value }

        @JsonCreator
        static AssigneeTypeEnum fromValue(String value) { Enums.find(values(), value) }

        String toString() { value }
    }
}

class IssueBean {
    String id
    String key
    String self
    Map<String, Object> fields
    Map<String, String> names
    Map<String, JsonTypeBean> schema
    List<IssueTransition> transitions
}

class SearchAndReconcileResults {
    List<Map<String, Object>> issues
    Map<String, String> names
    Map<String, JsonTypeBean> schema
    String nextPageToken
}

class JQLCountResultsBean {
    Long count
}

class IssueTransition {
    String id
    String name
    Boolean isAvailable
}

class JsonTypeBean {
    String type
    String items
    String custom
    Long customId
}

class FieldMetadata {
    String key
    String name
    JsonTypeBean schema
}

class FieldCreateMetadata {
    String key
    String fieldId
    String name
    JsonTypeBean schema
}

class IssueUpdateMetadata {
    Map<String, FieldMetadata> fields
}

class IssueTypeIssueCreateMetadata {
    String id
    String name
}

class PageOfCreateMetaIssueTypes {
    List<IssueTypeIssueCreateMetadata> issueTypes
    Integer maxResults
    Long startAt
    Long total
}

class PageOfCreateMetaIssueTypeWithField {
    List<FieldCreateMetadata> fields
    Integer maxResults
    Long startAt
    Long total
}

class IssueTypeDetails {
    String id
    String name
}

class IssueLinkTypes {
    List<Map<String, Object>> issueLinkTypes
}

class IssueLink {
    String id
    Map<String, Object> type
    AllOfIssueLinkInwardIssue inwardIssue
    AllOfIssueLinkOutwardIssue outwardIssue
}

class AllOfIssueLinkInwardIssue {
    String id
    String key
}

class AllOfIssueLinkOutwardIssue {
    String id
    String key
}

class Comment {
    String id
    String self
    String body
    String renderedBody
    AllOfCommentAuthor author
    AllOfCommentUpdateAuthor updateAuthor
    OffsetDateTime created
    OffsetDateTime updated
    Boolean jsdAuthorCanSeeRequest
    Boolean jsdPublic
    AllOfCommentVisibility visibility
    List<EntityProperty> properties
}

class AllOfCommentAuthor {
    String accountId
    String displayName
}

class AllOfCommentUpdateAuthor {
    String accountId
    String displayName
}

class AllOfCommentVisibility {
    String type
    String value
}

class PageOfComments {
    List<Map<String, Object>> comments
    Long startAt
    Integer maxResults
    Long total
}

class EntityProperty {
    String key
    Object value
}

class PermissionSchemes {
    List<Map<String, Object>> permissionSchemes
}

class PageBeanNotificationScheme {
    List<Map<String, Object>> values
    Boolean isLast
}

class SecuritySchemes {
    List<Map<String, Object>> issueSecuritySchemes
}

class Version {
    String id
    String name
}

class Priority {
    String id
    String name
}

class Resolution {
    String id
    String name
}

class SecurityLevel {
    String id
    String name
}

class Status {
    String id
    String name
}

/**
 * Looks an enum constant up by its JSON value, refusing values the service does not define.
 */
class Enums {
    static <E extends Enum<E>> E find(E[] constants, String value) {
        E found = constants.find { it.value == value }
        if (found == null) {
            throw new IllegalArgumentException("Unexpected value '$value'")
        }
        found
    }
}
