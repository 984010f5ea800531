/*
 * Builds the advanced-search path, URL-encoding the CQL and, when given, the JSON-serialized
 * context as query parameters.
 */
package com.zaldaria.hapi.cloud.confluence.utils

import groovy.json.JsonOutput

class CqlUtils {

    static String buildSearchPath(String initialCql, int limit, Map cqlContext = null){
        def encodedCql = URLEncoder.encode(initialCql, "UTF-8")
        def url = "${RestApiRoutes.ADVANCED_SEARCH}?cql=${encodedCql}&limit=${limit}"
        // Groovy truth omits cqlcontext for both null and empty maps.
        if (cqlContext) {
            def encodedContext = URLEncoder.encode(JsonOutput.toJson(cqlContext), "UTF-8")
            url += "&cqlcontext=${encodedContext}"
        }
        return url
    }
}
