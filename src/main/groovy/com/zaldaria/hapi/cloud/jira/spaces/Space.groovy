/*
 * Presents a Jira project in space terms: each accessor returns the matching Project property
 * unchanged, so a Space reads the same data as the project underneath it.
 */
package com.zaldaria.hapi.cloud.jira.spaces

import com.zaldaria.hapi.cloud.jira.projects.Project
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.ProjectCategory

/**
 * Represents a Jira Space
 *
 */
trait Space extends Project {

    /**
     * Returns the project type associated with this Space
     *
     * @return project type key
     */
    com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum getSpaceTypeKey() {
        getProjectTypeKey()
    }

    /**
     * Returns the category associated with this Space
     *
     * @return the space category
     */
    ProjectCategory getSpaceCategory() {
        getProjectCategory()
    }

    /**
     * Returns a List of all the work types associated with this Space
     *
     * @return a List of work types
     */
    List<IssueTypeDetails> getWorkTypes() {
        getIssueTypes()
    }

    // Uses only the key, so spaces with equal keys print the same; for example, key ABC gives
    // "Space: ABC".
    @Override
    String toString() {
        "Space: ${key}"
    }
}
