/*
 * Converts Jira wiki markup into an Atlassian Document Format document returned as a map, using
 * one static transformer whose JSON handling is delegated to the shared MappingUtils object
 * mapper.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.adf.parser.JsonParser
import com.atlassian.adf.wiki.WikiMarkupTransformer

/**
 * Converts a Jira wiki format into Atlassian Document Format (ADF)
 */
class WikiToAdfConverter {

    /**
     * Created once when the class loads and reused by every conversion.
     */
    private static final WikiMarkupTransformer transformer = WikiMarkupTransformer.using(new JsonParser() {
        @Override
        String toJson(Map<String, ?> map) {
            try {
                // Any mapper failure is rethrown as RuntimeException with the original exception
                // as its cause.
                return MappingUtils.objectMapper.writeValueAsString(map)
            } catch (Exception e) {
                throw new RuntimeException('Error converting to JSON', e)
            }
        }

        @Override
        Map<String, ?> fromJson(String json) {
            try {
                return MappingUtils.objectMapper.readValue(json, Map.class)
            } catch (Exception e) {
                throw new RuntimeException('Error parsing JSON', e)
            }
        }
    })

    /**
     * Converts Wiki to Atlassian Document Format (ADF)
     */
    static Map<String, Object> convertWikiToAdf(String wikiMarkup) {
        // Parses the markup into an ADF Doc node tree, and toMap then gives its nested map form.
        return transformer.parse(wikiMarkup).toMap()
    }
}
