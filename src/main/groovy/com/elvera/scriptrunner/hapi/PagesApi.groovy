/*
 * Fetches pages by id or creates one in a space, with a closure typed against PageDelegate.
 */
package com.elvera.scriptrunner.hapi

interface PagesApi <PAGE> {
    PAGE getById(long id)
    PAGE create(String spaceKey, String title, @DelegatesTo(PageDelegate) Closure<?> closure)
}
