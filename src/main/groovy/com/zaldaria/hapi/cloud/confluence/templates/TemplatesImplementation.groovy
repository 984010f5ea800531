/*
 * Fetches the calling user's blueprint templates from the Confluence REST API page by page and
 * hands them out as a single iterator of Template objects. A paginated iterator requests each page
 * and follows the pagination links to the next page. It turns each response body into a list of
 * TemplateImpl. Those page lists are then flattened and wrapped in a TemplateIterator.
 */
package com.zaldaria.hapi.cloud.confluence.templates

import com.zaldaria.hapi.cloud.confluence.templates.iterators.TemplateIterator
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.elvera.scriptrunner.hapi.TemplatesImplementationApi
import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse

class TemplatesImplementation implements TemplatesImplementationApi<Template> {
    /**
     * Single shared instance that Templates delegates to.
     */
    static final TemplatesImplementation TEMPLATES = new TemplatesImplementation()

    /**
     * Get all blueprint templates available to the calling user.
     *
     * @return an iterator of blueprint templates that are available to the calling user.
     * @see Template
     */
    Iterator<Template> getBlueprintTemplates(int maxResults = -1) {
        // The page size in the request query string is taken from TemplateIterator.
        def limit = TemplateIterator.getLimit()
        // maxResults is passed through unchanged; when the caller gives none it is -1.
        def iterator = PaginationUtils.paginatedIterator(
            "${RestApiRoutes.templateBlueprint}?limit=${limit}",
            PaginationUtils.&extractPaginationLinks,
            { HttpResponse<String> response ->
                // Only the results array of each parsed page is used, and each entry is converted
                // into a TemplateImpl by the shared object mapper.
                def parsedJson = new JsonSlurper().parseText(response.body)
                parsedJson.results.collect { result ->
                    MappingUtils.objectMapper.convertValue(result, TemplateImpl)
                }
            },
            maxResults
        )

        // Each page yields a list, so flattening turns the iterator of lists into an iterator over
        // single templates.
        def flattenedIterator = IteratorUtils.flatten(iterator)
        return new TemplateIterator(flattenedIterator)
    }
}
