/*
 * Looks up spaces by id or key, creates them through a SpaceDelegate-typed closure, and iterates
 * CQL search results.
 */
package com.elvera.scriptrunner.hapi

interface SpacesApi<SPACE> {
    SPACE getById(long id)
    SPACE getByKey(String key)
    SPACE create(String name, String key, @DelegatesTo(SpaceDelegate) Closure<?> closure)
    Iterator<SPACE> search(String cql)
}
