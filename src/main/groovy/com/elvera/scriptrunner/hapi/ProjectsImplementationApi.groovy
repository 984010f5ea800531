/*
 * Fetches a project by key or creates one, with a closure typed against IProjectCreateDelegate.
 */
package com.elvera.scriptrunner.hapi

interface ProjectsImplementationApi<PROJECT> {
    PROJECT getByKey(String key)
    PROJECT create(String key, String name, @DelegatesTo(IProjectCreateDelegate) Closure<?> closure)
}
