/*
 * Answers id and key from the stored identifiers and delegates other project attributes to a full
 * project fetched by id on first use.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.jira.spaces.Space
import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers

/**
 * Special case of a Project. Contains only the minimum Project details required for API calls. All other attributes are lazy loaded on first access.
 */
class LazyLoadedProject implements Project, Space {

    /**
     * Fetched once, on the first delegated call, using the stored id.
     */
    @Lazy
    @Delegate
    private ProjectImpl delegate = { Projects.getById(createdProject.id) }()

    private final ProjectIdentifiers createdProject

    LazyLoadedProject(ProjectIdentifiers createdProject) {
        this.createdProject = createdProject
    }

    /**
     * Served from the identifiers, so it never triggers the fetch.
     */
    @Override
    String getId() { createdProject.id }

    @Override
    String getKey() { createdProject.key }

    @Override
    String toString() { "Project: $key" }

}
