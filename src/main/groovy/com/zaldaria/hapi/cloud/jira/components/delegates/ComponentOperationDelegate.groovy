/*
 * Holds the component fields shared by the create and update builders; each setter simply stores
 * its argument, and nothing is validated or sent from here.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

/**
 * An operation delegate to handle the complexity of defining default assignees and
 * shared functionality across create and update operations.
 */
class ComponentOperationDelegate implements ComponentUpdateApi {

    /**
     * The name of the component.
     */
    String name

    /**
     * The description of the component.
     */
    String description

    /**
     * This stays null until one of the two default-assignee methods runs, and whichever is called
     * last wins.
     */
    ProjectComponent.AssigneeTypeEnum assigneeType

    /**
     * Account id of the component lead, stored as given and independent of assigneeType.
     */
    String leadAccountId

    @Override
    void setDefaultAssigneeToUnassigned() {
        assigneeType = ProjectComponent.AssigneeTypeEnum.UNASSIGNED
    }

    @Override
    void setDefaultAssigneeToProjectLead() {
        assigneeType = ProjectComponent.AssigneeTypeEnum.PROJECT_LEAD
    }

    @Override
    void setDescription(String description) {
        this.description = description
    }

    @Override
    void setName(String name) {
        this.name = name
    }

    void setLeadAccountId(String leadAccountId) {
        this.leadAccountId = leadAccountId
    }
}
