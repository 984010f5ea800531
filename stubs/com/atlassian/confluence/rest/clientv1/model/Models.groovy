/*
 * Stand-in for the wiki's REST v1 models that the library reads: a blueprint template, whose
 * fields are public so that subclasses can read them directly, and the result lists of label and
 * space responses.
 */
package com.atlassian.confluence.rest.clientv1.model

class BlueprintTemplate {
    public String templateId
    public String name
    public String description
    public String templateType
    public Map<String, Object> space
}

class LabelArray {
    List<Map<String, Object>> results
}

class SpaceArray {
    List<Map<String, Object>> results
}
