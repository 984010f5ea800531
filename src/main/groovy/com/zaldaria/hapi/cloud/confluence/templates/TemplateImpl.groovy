/*
 * Exposes a Confluence REST blueprint template model through the Template interface. Each getter
 * records a usage metric before returning the value stored on the inherited model.
 */
package com.zaldaria.hapi.cloud.confluence.templates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.atlassian.confluence.rest.clientv1.model.BlueprintTemplate

class TemplateImpl extends BlueprintTemplate implements Template {
    @Override
    String getTemplateId() {
        // Every getter reports its class and method name to the metrics collector first, so each
        // read is counted.
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.TemplateImpl', 'getTemplateId')
        // The .@ operator reads the inherited field directly, without dispatching back into this
        // overridden getter.
        return super.@templateId
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.TemplateImpl', 'getName')
        return super.@name
    }

    @Override
    String getDescription() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.TemplateImpl', 'getDescription')
        return super.@description
    }

    @Override
    String getTemplateType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.TemplateImpl', 'getTemplateType')
        return super.@templateType
    }

    @Override
    Map<String, Object> getSpace() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.TemplateImpl', 'getSpace')
        // Returns the stored space map itself; nothing here copies it or fills in a default.
        return super.@space
    }
}
