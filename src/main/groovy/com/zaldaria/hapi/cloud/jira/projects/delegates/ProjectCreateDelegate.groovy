/*
 * Collects the settings for a new project. It holds the type and template keys itself, turning the
 * caller's strings into the REST client's enums when they are assigned. Every other setting and
 * setter is forwarded by @Delegate to a ProjectOperationDelegate, so creation accepts everything
 * that update-style settings accept. Each "space" setter is an alias that goes through the
 * matching project setter.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.atlassian.jira.rest.clientv2.model.CreateProjectDetails
import com.atlassian.jira.rest.clientv2.model.Project
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.IProjectCreateDelegate

@JsonInclude(JsonInclude.Include.NON_NULL)
class ProjectCreateDelegate implements IProjectCreateDelegate {

    // Settings shared with project updates are forwarded to this delegate
    @JsonIgnore
    @Delegate
    ProjectOperationDelegate delegate = new ProjectOperationDelegate()

    private Project.ProjectTypeKeyEnum projectTypeKey

    private CreateProjectDetails.ProjectTemplateKeyEnum projectTemplateKey

    void setProjectTypeKey(String projectTypeKey) {

        // Converting on assignment means the getter returns the enum, while scripts can still
        // write projectTypeKey = 'some value' as a plain string.
        this.projectTypeKey = Project.ProjectTypeKeyEnum.fromValue(projectTypeKey)
    }

    void setSpaceTypeKey(String spaceTypeKey) {

        setProjectTypeKey(spaceTypeKey)
    }

    void setProjectTemplateKey(String projectTemplateKey) {

        this.projectTemplateKey = CreateProjectDetails.ProjectTemplateKeyEnum.fromValue(projectTemplateKey)
    }

    void setSpaceTemplateKey(String spaceTemplateKey) {

        setProjectTemplateKey(spaceTemplateKey)
    }

    /**
     * The getter type differs from the String setter, so reads give the enum produced by
     * fromValue, not the text that was passed in.
     */
    Project.ProjectTypeKeyEnum getProjectTypeKey() {

        return projectTypeKey
    }

    CreateProjectDetails.ProjectTemplateKeyEnum getProjectTemplateKey() {

        return projectTemplateKey
    }
}
