/*
 * Matches SpacesApi except that CQL searching is named query rather than search.
 */
package com.elvera.scriptrunner.hapi

interface SpacesImplementationApi<SPACE> {
    SPACE getById(long id)
    SPACE getByKey(String key)
    SPACE create(String name, String key, @DelegatesTo(SpaceDelegate) Closure<?> closure)
    Iterator<SPACE> query(String cql)
}
