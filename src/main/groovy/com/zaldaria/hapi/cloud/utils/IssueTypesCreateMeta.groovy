/*
 * Fetches Jira issue-creation metadata over REST with Unirest relative paths, and maps each JSON
 * string response with MappingUtils.convertResponse, which turns error bodies into exceptions.
 * getIssueTypes makes one request per project key, and @Memoized caches its result per key, so
 * repeated calls reuse the first list. The field lookup instead pages through the results and
 * collects fields until the total reported by the server is reached.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.jira.exceptions.issues.CreateMetaException
import com.zaldaria.hapi.jira.exceptions.issues.IssueTypeMetaException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.FieldCreateMetadata
import com.atlassian.jira.rest.clientv2.model.IssueTypeIssueCreateMetadata
import com.atlassian.jira.rest.clientv2.model.PageOfCreateMetaIssueTypeWithField
import com.atlassian.jira.rest.clientv2.model.PageOfCreateMetaIssueTypes
import groovy.transform.Memoized
import io.github.openunirest.http.Unirest

class IssueTypesCreateMeta {

    /**
     * Get the create meta data for a project.
     *
     * The meta data contains the description of the issue type along with a list of fields with brief descriptions about them.
     *
     * Use #getCreateFieldMetadataForAProjectAndIssueTypeId if additional details are needed for each field, it also
     * supports paged responses.
     */
    @Memoized
    static List<IssueTypeIssueCreateMetadata> getIssueTypes(String projectKey) {

        // Get issue types in project
        def issueTypesResponse = Unirest.get("/rest/api/2/issue/createmeta/${projectKey}/issuetypes")
                .asString()

        // The closure receives the mapped error and throws IssueTypeMetaException, so only the
        // issueTypes of a successful page are returned.
        return MappingUtils.convertResponse(issueTypesResponse, PageOfCreateMetaIssueTypes, ErrorCollection) {
            throw new IssueTypeMetaException(it)
        }.issueTypes
    }

    /**
     * Get's a list of field meta information for a specific issue type in a specific project.
     *
     * getIssueTypes does something similar but instead of returning detailed information about
     * the fields it returns brief information about the issue types.
     */
    static List<FieldCreateMetadata> getCreateFieldMetadataForAProjectAndIssueTypeId(String projectKey, String issueTypeId) {

        // Determine fields for the issue type
        def allFields = []
        def startAt = 0
        // This is the requested page size only; the loop advances by the maxResults the server
        // reports.
        def maxResults = 50

        while (true) {
            def fieldMetaResponse = Unirest.get("/rest/api/2/issue/createmeta/${projectKey}/issuetypes/${issueTypeId}")
                    .queryString('startAt', startAt)
                    .queryString('maxResults', maxResults)
                    .asString()
            def createMetaResults = MappingUtils.convertResponse(fieldMetaResponse, PageOfCreateMetaIssueTypeWithField, ErrorCollection) {
                throw new CreateMetaException(it)
            }

            allFields.addAll(createMetaResults.fields)
            // Stops once this page reaches the total. For example, startAt 50 plus maxResults 50
            // against a total of 80 ends the loop after the second request.
            if (startAt +  createMetaResults.maxResults >= createMetaResults.total) {
                break
            }
            startAt += createMetaResults.maxResults
        }

        return allFields
    }
}
