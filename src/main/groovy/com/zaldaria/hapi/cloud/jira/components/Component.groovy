/*
 * Describes a Jira project component as scripts see it: read its identifiers, lead and assignee
 * type, delete it, or apply an update that returns the refreshed component.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.atlassian.jira.rest.clientv2.model.ProjectComponent

interface Component {
    String getId()

    String getName()

    User getLead()

    ProjectComponent.AssigneeTypeEnum getAssigneeType()

    String getProjectKey()

    String getProjectId()

    void delete()

    Component update(@DelegatesTo(ComponentUpdateDelegate) Closure<?> specification)
}
