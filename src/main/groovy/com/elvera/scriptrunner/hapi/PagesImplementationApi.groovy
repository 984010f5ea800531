/*
 * Same signatures as PagesApi; the creation closure is type-checked against PageDelegate.
 */
package com.elvera.scriptrunner.hapi

interface PagesImplementationApi <PAGE> {
    PAGE getById(long id)
    PAGE create(String spaceKey, String title, @DelegatesTo(PageDelegate) Closure<?> closure)
}
