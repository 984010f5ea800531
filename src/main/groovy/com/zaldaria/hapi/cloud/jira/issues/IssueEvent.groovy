/*
 * Jackson binding target for an incoming issue webhook payload. Unknown JSON properties are
 * ignored, and the snake_case event type name and id are mapped through @JsonProperty. The Issue
 * and User fields are built as IssueImpl and UserImpl instances.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.sql.Timestamp

/**
 * Represents an incoming issue event
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class IssueEvent {

    @JsonDeserialize(as = IssueImpl)
    Issue issue
    Timestamp timestamp
    String webhookEvent

    @JsonProperty("issue_event_type_name")
    String issueEventTypeName

    @JsonDeserialize(as = UserImpl)
    User user

    @JsonProperty("issue_event_type_id")
    String issueEventTypeId

    Changelog changelog

}
