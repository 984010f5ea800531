/*
 * Holds one field change from a Jira changelog; unknown JSON properties are skipped rather than
 * failing deserialization.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ChangelogItem {
    String field
    String fieldtype
    String fieldId
    String from
    String fromString
    String to
    String toString
}
