/*
 * Wraps the Jira Cloud REST issue endpoints to fetch an issue by key, create one from a
 * closure-built specification, get an approximate JQL count, and page through JQL search results.
 * Each method sends a request with Unirest and passes the raw response to
 * MappingUtils.convertResponse along with a success type and ErrorCollection; its closure throws
 * the domain exception. Search paging keeps a nextPageToken inside an anonymous iterator, and the
 * pages are flattened into one issue stream wrapped in IssueIterator.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.JQLCountResultsBean
import com.atlassian.jira.rest.clientv2.model.SearchAndReconcileResults
import com.atlassian.jira.rest.clientv3.model.CreatedIssue
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.IssuesImplementationApi
import com.elvera.scriptrunner.hapi.JqlImplementationApi
import com.zaldaria.hapi.jira.exceptions.issues.IssueCreationException
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.JqlParseException

import io.github.openunirest.http.Unirest

/**
 * Class to allow operations against an <code>Issue</code>.
 *
 */
class IssuesImplementation implements IssuesImplementationApi<Issue>, JqlImplementationApi<Iterator<IssueImpl>> {

    /**
     * Shared instance; the class declares no instance fields, so sharing it carries no per-call
     * state.
     */
    static final IssuesImplementation ISSUES = new IssuesImplementation()
    /**
     * Returns an <code>Issue</code> with the given key.
     *
     * @param key The key of the Issue to search for.
     * @return an <code>Issue</code>
     * @throws IssueRetrievalException
     * @see Issue
     */
    @Override
    Issue getByKey(String key) {

        // Expanding transitions, names and schema returns them in the same response as the issue
        // fields.
        def response = Unirest.get("/rest/api/2/issue/$key")
                .queryString('expand', 'transitions,names,schema')
                .asString()
        // On success the body maps to IssueImpl; on failure the error closure throws
        // IssueRetrievalException with what it is given.
        MappingUtils.convertResponse(response, IssueImpl, ErrorCollection) {
            throw new IssueRetrievalException(it)
        }
    }

    /**
     * Create an <code>Issue</code>
     *
     * @param projectKey The key of the project the <code>Issue</code> is being created in.
     * @param issueTypeName The name of the <code>Issue</code> type to create.
     * @param specification A Groovy closure taking a <code>IssueCreationDelegate</code> as a parameter.
     * @return an <code>Issue</code>
     * @throws IssueCreationException
     * @see Issue
     * @see IssueCreationDelegate
     */
    @Override
    Issue create(String projectKey, String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure<?> specification) {

        // The delegate starts with the project key and issue type name, and the specification runs
        // delegate-first so its unqualified calls set values on it.
        def delegate = ClosureUtil.callWithDelegateFirst(specification,
                new IssueCreationDelegate(project: [key: projectKey], issuetype: [name: issueTypeName]))
        // Deferred operations must finish before fields and update are read into the request body
        // below.
        delegate.runDeferredOperations()

        def response = Unirest.post('/rest/api/3/issue')
                .header('Content-Type', 'application/json')
                .body([
                        fields: delegate.fields,
                        update: delegate.update
                ])
                .asString()

        // Errors from creation surface as IssueCreationException rather than being returned.
        def createdIssue = MappingUtils.convertResponse(response, CreatedIssue, ErrorCollection) {
            throw new IssueCreationException(it)
        }

        // Only the CreatedIssue result is wrapped here; no extra GET is made in this method.
        return new LazyLoadedIssue(createdIssue)
    }

    @Override
    long count(String jql) {
        // The count comes from the approximate-count endpoint, so it can differ from the number a
        // query yields.
        def response = Unirest.post('/rest/api/2/search/approximate-count')
                .header('Content-Type', 'application/json')
                .header('hapi', 'true')
                .body([jql: jql])
                .asString()

        def countResult = MappingUtils.convertResponse(response, JQLCountResultsBean, ErrorCollection) {
            throw new JqlParseException(it)
        }

        return countResult.count
    }

    /**
     * Lazy-loading iterator of issues from JQL query
     * @param maxResults -1 means don't specify
     */
    IssueIterator query(String jql,
                        String[] fields = ['*all'],
                        String expand = 'names, schema, transitions',
                        int maxResults = -1) {

        def iterator = new Iterator<List<Issue>>() {
            // An empty string means no page fetched yet and null means no pages remain, so hasNext
            // starts true.
            private String nextPageToken = ''

            @Override
            boolean hasNext() {
                return nextPageToken != null
            }

            @Override
            List<Issue> next() {
                // The elvis operator sends null on the first call; a later token such as 'abc' is
                // sent as is.
                def body = [jql: jql, fields: fields, nextPageToken: nextPageToken ?: null, expand: expand]
                // The default -1 leaves maxResults out so the server picks the page size.
                if (maxResults != -1) {
                    body['maxResults'] = maxResults
                }
                def response = Unirest.post('/rest/api/2/search/jql')
                        .header('Content-Type', 'application/json')
                        .header('hapi', 'true')
                        .body(body)
                        .asString()
                def searchResults = MappingUtils.convertResponse(response, SearchAndReconcileResults, ErrorCollection) {
                    throw new JqlParseException(it)
                }

                // Names and schema arrive once per page, so they are copied onto each issue before
                // mapping.
                searchResults.issues.each { it.names = searchResults.names; it.schema = searchResults.schema }
                def issues = MappingUtils.objectMapper.convertValue(searchResults.issues, new TypeReference<List<IssueImpl>>(){})
                // A null token from the last page makes hasNext false.
                this.nextPageToken = searchResults.nextPageToken

                issues
            }
        }
        // Flattening turns the list-per-page iterator into one iterator over single issues.
        return new IssueIterator(IteratorUtils.flatten(iterator), jql)
    }
}
