/*
 * The changelog of an issue event: its id and the field changes it holds.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Changelog {
    String id
    List<ChangelogItem> items
}
