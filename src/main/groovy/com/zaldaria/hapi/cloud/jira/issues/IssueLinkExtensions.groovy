/*
 * Adds read-only destinationObject and sourceObject properties to IssueLink through static methods
 * whose first parameter is the link. They return its outward and inward issue respectively.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.atlassian.jira.rest.clientv2.model.AllOfIssueLinkInwardIssue
import com.atlassian.jira.rest.clientv2.model.AllOfIssueLinkOutwardIssue
import com.atlassian.jira.rest.clientv2.model.IssueLink

/**
 * Extends the IssueLink model
 */
class IssueLinkExtensions {

    /**
     * Allows "destinationObject" property access
     */
    static AllOfIssueLinkOutwardIssue getDestinationObject(IssueLink self) {
        self.outwardIssue
    }

    /**
     * Allows "sourceObject" property access
     */
    static AllOfIssueLinkInwardIssue getSourceObject(IssueLink self) {
        self.inwardIssue
    }
}
