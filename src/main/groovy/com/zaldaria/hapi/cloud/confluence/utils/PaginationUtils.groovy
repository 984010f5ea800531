/*
 * Lazily pages through a REST collection. Each call to the iterator's next() sends one GET for the
 * current path, passes the response to the caller's link-resolving closure to work out the
 * following path, and then runs the extractor closure for that page's items. The next path, the
 * finished flag and the running count live in locals captured by the anonymous iterator, so each
 * iterator keeps its own position and must be advanced in order. extractPaginationLinks can serve
 * as the resolver: it returns the parsed body's _links object.
 */
package com.zaldaria.hapi.cloud.confluence.utils

import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

class PaginationUtils {
    /**
     * Creates an iterator that can be used to page through a set of results, returning a list of values per page.
     * The closure that is supposed to return a path to the next page will be called immediately after retrieving
     * a page, before calling the result extractor closure.
     * @param initialPath The path to the first set of results
     * @param nextPathResolver A closure that receives the response and returns a path to the next set of results.
     * @param resultExtractor A closure that receives the response and returns a list of result objects.
     * @param maxResults The maximum number of results to return. If negative, all results will be returned.
     * @return An iterator that can be used to page through the results.
     */
    static <T> Iterator<List<T>> paginatedIterator(String initialPath, Closure<Object> nextPathResolver, Closure<List<T>> resultExtractor, int maxResults = -1) {
        // Null means no page has been fetched yet, so the first next() falls back to initialPath.
        def nextPagePath = null
        Boolean finished = false
        def totalReturned = 0
        return new Iterator<List<T>>() {
            @Override
            boolean hasNext() {
                return !finished
            }

            @Override
            List<T> next() {
                if (finished) {
                    throw new NoSuchElementException()
                }

                // set url to the initial path if first run otherwise whatever _next is/was
                String url = nextPagePath ? nextPagePath : initialPath

                // do call and resolve data
                def response = Unirest.get(url).header("Content-Type", "application/json").asString()

                // A null result or a missing next entry takes the else branch and ends the paging.
                def links = nextPathResolver.call(response)

                // Check what to do next
                if (links?.next) {
                    // Check if _next is absolute or relative
                    def nextUrl = links.context ? links.context + links.next : links.next
                    // A context, when present, is prefixed: "/wiki" plus "/api/v2/pages?cursor=x"
                    // gives "/wiki/api/v2/pages?cursor=x". Other characters that are illegal in a
                    // URI still raise URISyntaxException here.
                    def uri = new URI(encodeComparisonOperators(nextUrl))

                    // The raw query keeps its percent escapes, so the cursor below is decoded from
                    // the form the server sent.
                    def query = uri.rawQuery

                    // Re-encode any cursor query parameters properly
                    def newQuery = query.replaceAll(/cursor=([^&]+)/) { full, cursorValue ->
                        // Decode first to avoid double-encoding, then encode once
                        "cursor=" + URLEncoder.encode(URLDecoder.decode(cursorValue, "UTF-8"), "UTF-8")
                    }

                    // Build the final path
                    nextPagePath = "${uri.rawPath}?${newQuery}"
                } else {
                    // not next and when null on v1, not found when no results on V2
                    nextPagePath = null
                }

                // The flag is set before extraction, so the last page's items are still returned
                // while hasNext() already reports false.
                finished = !nextPagePath // null when no next

                def results = resultExtractor.call(response)

                // With maxResults 30 and pages of 25, the first call returns 25, and the second
                // trims its page to 5 and finishes.
                if (maxResults >= 0) {
                    def remaining = maxResults - totalReturned
                    // This fires when maxResults is 0, or when an earlier page filled the cap
                    // exactly while the server still had more. In both cases a request has already
                    // been made and an empty list is returned.
                    if (remaining <= 0) {
                        finished = true
                        return []
                    }
                    if (results.size() > remaining) {
                        results = results.take(remaining)
                        finished = true
                    }
                    totalReturned += results.size()
                }

                return results
            }
        }
    }

    /**
     * Extracts the pagination links from the response.
     */
    static def extractPaginationLinks(HttpResponse response) {
        // A body without _links gives null, which the iterator treats as the last page.
        def parsed = new JsonSlurper().parseText(response.body)
        return parsed._links
    }

    /**
     * Some servers don't encode < and > characters in the URL. This can throw a URISyntaxException. This converts
     * < and > to %3C and %3E to avoid this issue.
     */
    private static String encodeComparisonOperators(String value) {
        // Only these two characters are replaced; the rest of the string is left as it is.
        return value.replace("<", "%3C").replace(">", "%3E")
    }
}
