/*
 * Resolves Jira Cloud resource names to ids: each static method fetches the whole list of one
 * resource type over REST and scans it for a name. Every method follows the same path. It issues a
 * GET through Unirest and passes the raw string response to MappingUtils.convertResponse with a
 * success model, ErrorCollection and a closure that throws a domain exception. It then takes the
 * first entry whose name equals the argument. The methods share no mutable state, so they can be
 * called in any order, and none of them returns null because a failed lookup throws.
 */
package com.zaldaria.hapi.cloud.utils.services

import com.zaldaria.hapi.jira.exceptions.projects.ProjectCategoryRetrievalException
import com.zaldaria.hapi.jira.exceptions.schemas.SchemeRetrievalException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanNotificationScheme
import com.atlassian.jira.rest.clientv2.model.PermissionSchemes
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.SecuritySchemes
import com.fasterxml.jackson.core.type.TypeReference

import io.github.openunirest.http.Unirest

/**
 * Cloud Service for retrieving one or more resource id by name
 */
class RetrievalService {

    /**
     * The anonymous subclass keeps the generic type List<ProjectCategory> at runtime, so the
     * category endpoint's response is mapped as a bare list rather than a wrapper object like the
     * other endpoints.
     */
    public static final TypeReference COLLECTION_PROJECT_CATEGORY = new TypeReference<List<ProjectCategory>>() {
    }

    /**
     * Attempts to find the id of a permission scheme by its name
     * @param schemeName the scheme name to look for
     * @return found scheme ID
     * @throws SchemeRetrievalException thrown when the schemes could not be fetched or no scheme has that name
     */
    static Long findPermissionSchemeId(String schemeName) throws SchemeRetrievalException {
        // get all permission schemes
        final partialResponse = Unirest.get("/rest/api/2/permissionscheme").asString()
        // The closure's exception carries the HTTP status and body, so a failed fetch can be told
        // apart from a missing name.
        final permissionSchemes = MappingUtils.convertResponse(partialResponse, PermissionSchemes, ErrorCollection, {
            throw new SchemeRetrievalException(String.format(
                    "Failed to fetch permissions scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                    schemeName, partialResponse.status, partialResponse.body
            ))
        })
        // The name match is exact and case-sensitive, and with duplicate names the first one in
        // response order wins; the safe navigation yields null when nothing matches.
        final permissionSchemeId = permissionSchemes.permissionSchemes.find { it.name == schemeName }?.id
        // This uses Groovy truth, so both a null id and an id of 0 lead to the not-found
        // exception.
        if( !permissionSchemeId ) {
            throw new SchemeRetrievalException(String.format("Failed to find permission scheme for name %s", schemeName))
        }

        return permissionSchemeId
    }

    /**
     * Attempts to find the id of a notification scheme by its name
     * @param schemeName the scheme name to look for
     * @return found scheme ID
     * @throws SchemeRetrievalException thrown when the schemes could not be fetched or no scheme has that name
     */
    static Long findNotificationSchemeId(String schemeName) throws SchemeRetrievalException {
        def notificationSchemeId = null
        def notificationSchemes = null
        def startAt = 0
        // get all notification schemes, page by page until the name is found or the last page is read
        do {
            final partialResponse = Unirest.get("/rest/api/2/notificationscheme").queryString("startAt", startAt).asString()
            notificationSchemes = MappingUtils.convertResponse(partialResponse, PageBeanNotificationScheme, ErrorCollection, {
                throw new SchemeRetrievalException(String.format(
                        "Failed to fetch notification scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                        schemeName, partialResponse.status, partialResponse.body
                ))
            })
            // Notification schemes arrive in a paged wrapper; the values list of each page is
            // searched in turn.
            notificationSchemeId = notificationSchemes.values.find { it.name == schemeName }?.id
            startAt += notificationSchemes.values.size()
        } while (!notificationSchemeId && notificationSchemes.isLast == false)
        // A null id, or an id of 0 under Groovy truth, is reported as not found.
        if( !notificationSchemeId ) {
            throw new SchemeRetrievalException(String.format("Failed to find notification scheme for name %s", schemeName))
        }

        return notificationSchemeId
    }

    /**
     * Attempts to find the id of an issue security scheme by its name
     * @param schemeName the scheme name to look for
     * @return found scheme ID
     * @throws SchemeRetrievalException thrown when the schemes could not be fetched or no scheme has that name
     */
    static Long findIssueSecuritySchemeId(String schemeName) {
        // get all issue security schemes
        final partialResponse = Unirest.get("/rest/api/2/issuesecurityschemes").asString()
        final securitySchemes = MappingUtils.convertResponse(partialResponse, SecuritySchemes, ErrorCollection, {
            throw new SchemeRetrievalException(String.format(
                    "Failed to fetch issue security scheme to find scheme by name: %s. Service responded with code: %d and body: %s",
                    schemeName, partialResponse.status, partialResponse.body
            ))
        })
        // The match is exact and case-sensitive; a missing name leaves the id null through the
        // safe navigation.
        final securitySchemeId = securitySchemes.issueSecuritySchemes.find { it.name == schemeName }?.id
        // Both a null and a zero id count as not found here.
        if( !securitySchemeId ) {
            throw new SchemeRetrievalException(String.format("Failed to find issue security scheme for name %s", schemeName))
        }

        return securitySchemeId
    }

    /**
     * Attempts to find a {@link ProjectCategory project category} by its name
     * @param projectCategoryName the category name to look for
     * @return found category ID
     */
    static Long findProjectCategoryId(String projectCategoryName) {
        // get the list of available project categories
        final partialResponse = Unirest.get("/rest/api/2/projectCategory").asString()
        final projectCategories = MappingUtils.convertResponse(partialResponse, COLLECTION_PROJECT_CATEGORY, ErrorCollection, {
            throw new ProjectCategoryRetrievalException(String.format(
                "Failed to fetch project categories to find one by name: %s. Service responded with code: %d and body: %s",
                projectCategoryName, partialResponse.status, partialResponse.body
            ))
        })
        // Returns the first category whose name equals the argument exactly, or null.
        final categoryId = projectCategories.find { it.name == projectCategoryName }?.id
        // A null or empty id string is falsy, so both cases throw here before parsing.
        if (!categoryId) {
            throw new ProjectCategoryRetrievalException(String.format(
                "Failed to find project category for name %s",
                projectCategoryName
            ))
        }

        // The category id arrives as a string and is parsed, so "10000" becomes 10000L; a
        // non-numeric id makes Long.parseLong throw NumberFormatException instead of
        // ProjectCategoryRetrievalException.
        return Long.parseLong(categoryId)
    }
}
