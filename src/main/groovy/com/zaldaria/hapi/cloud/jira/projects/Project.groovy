/*
 * Declares the contract for a Jira Cloud project: read-only accessors over project fields typed
 * with the REST client's model classes, plus delete, update and component creation, all left for
 * implementers to supply. Update and component creation take closures whose delegate is a builder
 * type, so callers set fields inside the closure. The only concrete behaviour is toString, built
 * from the key.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.jira.components.Component
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.Project.AssigneeTypeEnum
import com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum
import com.atlassian.jira.rest.clientv2.model.Project.StyleEnum
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.ProjectInsight
import com.atlassian.jira.rest.clientv2.model.ProjectPermissions
import com.atlassian.jira.rest.clientv2.model.Version

import java.time.OffsetDateTime

trait Project {

    abstract String getId()
    abstract String getKey()
    abstract String getDescription()
    abstract String getName()
    abstract Collection<Component> getComponents()
    abstract User getLead()
    abstract List<IssueTypeDetails> getIssueTypes()
    abstract String getUrl()
    abstract String getEmail()
    abstract AssigneeTypeEnum getAssigneeType()
    abstract List<Version> getVersions()
    abstract ProjectCategory getProjectCategory()
    abstract ProjectTypeKeyEnum getProjectTypeKey()
    // Boxed Boolean, so implementers may return null when the value is not reported.
    abstract Boolean isSimplified()
    abstract StyleEnum getStyle()
    abstract Boolean isPrivate()
    abstract ProjectPermissions getPermissions()
    abstract UUID getUuid()
    abstract ProjectInsight getInsight()
    abstract OffsetDateTime getRetentionTillDate()
    abstract OffsetDateTime getArchivedDate()
    abstract User getArchivedBy()
    abstract EntityProperties getEntityProperties()

    abstract void delete()
    // Returns a Project rather than void, so callers should use the returned value for the state
    // after the update.
    abstract Project update( @DelegatesTo(ProjectUpdateDelegate) Closure<?> config)
    // The name is passed separately from the closure, which configures the remaining component
    // fields through the delegate.
    abstract Component createComponent(String name, @DelegatesTo(ComponentCreateDelegate) Closure<?> config)

    // Reads the key through getKey, so a project with key ABC renders as "Project: ABC"; a null
    // key renders as "Project: null".
    String toString(){
        "Project: ${key}"
    }

}
