/*
 * Handles space lookup and creation by delegating to Projects, whose projects are also spaces.
 * Each method first records one usage metric under its own name. It then runs the Projects call
 * between a push and a pop of metric suppression. The pop sits in a finally block, so the pair
 * stays balanced even when the call throws.
 */
package com.zaldaria.hapi.cloud.jira.spaces

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.projects.ProjectIterator
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectCreateDelegate

/**
 * Entry point for interacting with Jira Spaces
 *
 */
class Spaces {

    /**
     * Convenience method to get a single space by its key.
     *
     * @param key the key for the space
     * @return The space object
     */
    static Space getByKey(String key) {
        // Recorded before the try, so the metric also counts calls that later fail.
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.spaces.Spaces', 'getByKey')
        try {
            CloudMetricsCollector.pushSuppressAll()
            Projects.getByKey(key)
        } finally {
            // Pairs with the push above; the finally block makes it run on both success and
            // exception.
            CloudMetricsCollector.popSuppressAll()
        }
    }

    /**
     * Convenience method to get a single space by its id.
     *
     * @param id the id for the space
     * @return The space object
     */
    static Space getById(Long id) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.spaces.Spaces', 'getById')
        try {
            CloudMetricsCollector.pushSuppressAll()
            Projects.getById(id)
        } finally {
            CloudMetricsCollector.popSuppressAll()
        }
    }

    /**
     * Convenience method to return all the spaces.
     *
     * @return An iterator for all spaces
     */
    static ProjectIterator getAllSpaces() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.spaces.Spaces', 'getAllSpaces')
        try {
            CloudMetricsCollector.pushSuppressAll()
            // No Space coercion here: the ProjectIterator is returned as Projects produces it.
            Projects.getAllProjects()
        } finally {
            CloudMetricsCollector.popSuppressAll()
        }
    }

    /**
     * Creates a new space with the given key and name
     *
     * @param key  THe key for the new space
     * @param name The name for the new space
     * @param specification A closure in which the new space can be configured
     * @return the new space
     */
    static Space create(String key, String name,
                        @DelegatesTo(ProjectCreateDelegate) Closure<?> specification = {}) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.spaces.Spaces', 'create')
        try {
            CloudMetricsCollector.pushSuppressAll()
            // The specification closure passes through untouched, so it configures creation
            // against ProjectCreateDelegate; the default empty closure adds no configuration.
            Projects.create(key, name, specification)
        } finally {
            CloudMetricsCollector.popSuppressAll()
        }
    }
}
