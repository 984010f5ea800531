/*
 * Stand-in for the document-format JSON parser: the caller supplies how a document map is written
 * to JSON text and read back.
 */
package com.atlassian.adf.parser;

import java.util.Map;

public abstract class JsonParser {
    public abstract String toJson(Map<String, ?> map);

    public abstract Map<String, ?> fromJson(String json);
}
