/*
 * Fetches an issue by key or creates one in a project, with a closure typed against IssueDelegate.
 */
package com.elvera.scriptrunner.hapi

interface IssuesImplementationApi<ISSUE> {
    ISSUE getByKey(String key)
    ISSUE create(String projectKey, String issueTypeName, @DelegatesTo(IssueDelegate) Closure<?> closure)
}
