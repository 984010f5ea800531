/*
 * Stand-in for the document-format root node: holds the document as the nested map that its JSON
 * form has.
 */
package com.atlassian.adf.model.node;

import java.util.LinkedHashMap;
import java.util.Map;

public class Doc {
    private final Map<String, Object> map;

    public Doc(Map<String, ?> map) {
        this.map = new LinkedHashMap<>(map);
    }

    public Map<String, Object> toMap() {
        return map;
    }
}
