/*
 * Holds the project settings shared by create and update. Plain fields are set directly. Category
 * and scheme setters take either a name or a raw ID; a name is resolved to an ID through
 * RetrievalService at the moment it is set. The name and ID setters for a scheme write the same
 * private field, so whichever runs last wins. The default assignee can be set with the two
 * dedicated methods or with a case-insensitive string.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.zaldaria.hapi.cloud.utils.services.RetrievalService
import com.zaldaria.hapi.jira.exceptions.users.InvalidProjectAssigneeTypeException
import com.atlassian.jira.rest.clientv2.model.Project
import com.elvera.scriptrunner.hapi.ProjectUpdateDelegate

class ProjectOperationDelegate implements ProjectUpdateDelegate {

    String key

    String name

    String description

    String leadAccountId

    String url

    Project.AssigneeTypeEnum assigneeType

    Long avatarId

    /**
     * Because the scheme fields are private, assigning issueSecurityScheme = 'name' as a property
     * goes to the String setter, and reading it goes to the Long getter.
     */
    private Long issueSecurityScheme

    private Long permissionScheme

    private Long notificationScheme

    Long categoryId

    @Override
    void setDefaultAssigneeToProjectLead() {

        assigneeType = Project.AssigneeTypeEnum.PROJECT_LEAD
    }

    @Override
    void setDefaultAssigneeToUnassigned() {

        assigneeType = Project.AssigneeTypeEnum.UNASSIGNED
    }

    @Override
    void setProjectCategory(String projectCategoryName) {

        // The lookup runs at once, so the category name is resolved while the closure executes,
        // not later when the project is sent.
        categoryId = RetrievalService.findProjectCategoryId(projectCategoryName)
    }

    void setSpaceCategory(String spaceCategoryName) {

        setProjectCategory(spaceCategoryName)
    }

    /**
     * Passing an ID skips the RetrievalService lookup and is stored exactly as given.
     */
    void setIssueSecuritySchemeId(Long issueSecuritySchemeId) {

        this.issueSecurityScheme = issueSecuritySchemeId
    }

    void setIssueSecurityScheme(String name) {

        this.issueSecurityScheme = RetrievalService.findIssueSecuritySchemeId(name)
    }

    void setNotificationSchemeId(Long notificationSchemeId) {

        this.notificationScheme = notificationSchemeId
    }

    void setNotificationScheme(String name) {

        this.notificationScheme = RetrievalService.findNotificationSchemeId(name)
    }

    void setPermissionSchemeId(Long permissionSchemeId) {

        this.permissionScheme = permissionSchemeId
    }

    void setPermissionScheme(String name) {

        this.permissionScheme = RetrievalService.findPermissionSchemeId(name)
    }

    void setDefaultAssignee(String assigneeType) {

        try {

            // For example, 'project_lead' becomes PROJECT_LEAD and matches, while 'lead' makes
            // valueOf throw. A null argument fails at toUpperCase with a NullPointerException,
            // which this catch does not cover.
            this.assigneeType = Project.AssigneeTypeEnum.valueOf(assigneeType.toUpperCase())
        } catch (IllegalArgumentException ignored) {

            // The library exception is replaced by one that names the bad value and lists the two
            // accepted options.
            throw new InvalidProjectAssigneeTypeException(
                    "Invalid project assignee type '${assigneeType}', " +
                            "valid options are \"PROJECT_LEAD\" for project lead or \"UNASSIGNED\" for unassigned.")
        }
    }

    Long getIssueSecurityScheme() {

        return issueSecurityScheme
    }

    Long getPermissionScheme() {

        return permissionScheme
    }

    Long getNotificationScheme() {

        return notificationScheme
    }
}
