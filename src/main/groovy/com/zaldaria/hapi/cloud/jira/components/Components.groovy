/*
 * Provides static entry points that record a usage metric and pass each request to the shared
 * ComponentsImplementation instance, which makes the REST call.
 */
package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate

/**
 * Static factory class for creating/retrieving components
 */
class Components {
    /**
     * Retrieves a component by its id
     *
     * @param id
     * @return {@link Component}
     */
    static Component getById(String id) {
        CloudMetricsCollector.collect(Components.class.name, "getById")
        ComponentsImplementation.PROJECTS_COMPONENTS.getProjectComponent(id)
    }

    /**
     * key is the project key; with the default empty specification, the logged-in user stays as
     * lead.
     */
    static Component create(String key, String name, @DelegatesTo(ComponentCreateDelegate) Closure specification = { }) {
        CloudMetricsCollector.collect(Components.class.name, "create")
        ComponentsImplementation.PROJECTS_COMPONENTS.createProjectComponent(key, name, specification)
    }
}
