/*
 * Holds Jackson TypeReference subclasses so JSON can be read into typed collections and lists of
 * Jira versions, issues, issue links, attachments and project components, keeping each element
 * type that erasure would otherwise lose.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.cloud.jira.issues.Attachment
import com.zaldaria.hapi.cloud.jira.issues.IssueImpl
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Version
import com.fasterxml.jackson.core.type.TypeReference

class TypeReferences {

    /**
     * Empty bodies are enough, since Jackson reads the type argument from each subclass's generic
     * superclass.
     */
    static class VersionCollectionType extends TypeReference<Collection<Version>> {
    }

    static class IssueCollectionType extends TypeReference<Collection<IssueImpl>> {
    }

    static class IssueLinkListType extends TypeReference<List<IssueLink>> {
    }

    static class IssueImplListType extends TypeReference<List<IssueImpl>> {
    }

    static class AttachmentCollectionType extends TypeReference<Collection<Attachment>> {
    }

    static class ProjectComponentCollectionType extends TypeReference<Collection<ProjectComponent>> {
    }
}
