/*
 * Stand-in for the issue tracker's REST v3 models that the library reads: the identifiers of a
 * created issue and an entity property, whose value is kept as the JSON the service sent.
 */
package com.atlassian.jira.rest.clientv3.model

import com.fasterxml.jackson.databind.JsonNode

class CreatedIssue {
    String id
    String key
    String self
}

class EntityProperty {
    String key
    JsonNode value
}
