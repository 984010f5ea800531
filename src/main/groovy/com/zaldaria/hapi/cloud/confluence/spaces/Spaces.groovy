/*
 * Static entry point for Confluence spaces. Each method records a metric under the Spaces class
 * name and its own method name, then forwards to the shared SpacesImplementation.SPACES instance,
 * so scripts need no object of their own.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.elvera.scriptrunner.hapi.SpaceDelegate

/**
 * Confluence spaces static verb
 */
class Spaces {

    static Space getById(long id) {
        CloudMetricsCollector.collect(Spaces.class.name, "getById")
        return SpacesImplementation.SPACES.getById(id)
    }

    static Space getByKey(String key) {
        CloudMetricsCollector.collect(Spaces.class.name, "getByKey")
        return SpacesImplementation.SPACES.getByKey(key)
    }

    /**
     * The closure is typed for SpaceDelegate, to set further details of the new space.
     */
    static Space create(String name, String key, @DelegatesTo(SpaceDelegate) Closure specification) {
        CloudMetricsCollector.collect(Spaces.class.name, "create")
        return SpacesImplementation.SPACES.create(name, key, specification)
    }

    /**
     * The CQL text goes unchanged to query, and matching spaces come back as an iterator.
     */
    static Iterator<Space> search(String cql) {
        CloudMetricsCollector.collect(Spaces.class.name, "search")
        return SpacesImplementation.SPACES.query(cql)
    }
}
