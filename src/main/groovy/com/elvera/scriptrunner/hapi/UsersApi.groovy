/*
 * Returns the logged-in user, or looks one up by its key.
 */
package com.elvera.scriptrunner.hapi

interface UsersApi<USER> {
    USER getLoggedInUser()
    USER getByKey(String username)
}
