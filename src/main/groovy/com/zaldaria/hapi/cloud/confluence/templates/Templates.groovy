/*
 * Public static entry point for listing blueprint templates; it logs a usage metric and delegates
 * to the shared TemplatesImplementation instance.
 */
package com.zaldaria.hapi.cloud.confluence.templates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector

class Templates {

    /**
     * Get all blueprint templates available to the calling user.
     *
     * @return an iterator of blueprint templates that are available to the calling user.
     * @see Template
     */
    static Iterator<Template> getBlueprintTemplates() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.templates.Templates', 'getBlueprintTemplates')
        // Called with no argument, so the default maxResults of -1 applies.
        return TemplatesImplementation.TEMPLATES.getBlueprintTemplates()
    }
}
