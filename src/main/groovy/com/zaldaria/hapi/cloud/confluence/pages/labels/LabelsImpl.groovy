/*
 * Label bean holding a prefix and a name, which Jackson maps to the JSON keys "prefix" and "name".
 * Every getter and setter reports its call to CloudMetricsCollector before it reads or writes the
 * field.
 */
package com.zaldaria.hapi.cloud.confluence.pages.labels

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.fasterxml.jackson.annotation.JsonProperty

class LabelsImpl {
    @JsonProperty("prefix")
    private String prefix
    @JsonProperty("name")
    private String name

    String getPrefix() {
        // Each metric is keyed by class name plus accessor name, so reads and writes are counted
        // apart.
        CloudMetricsCollector.collect(LabelsImpl.class.name, "getPrefix")
        return prefix
    }
    void setPrefix(String prefix) {
        CloudMetricsCollector.collect(LabelsImpl.class.name, "setPrefix")
        this.prefix = prefix
    }
    String getName() {
        CloudMetricsCollector.collect(LabelsImpl.class.name, "getName")
        return name
    }
    void setName(String name) {
        CloudMetricsCollector.collect(LabelsImpl.class.name, "setName")
        this.name = name
    }
}
