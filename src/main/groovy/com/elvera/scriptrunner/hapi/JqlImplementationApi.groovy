/*
 * Counts the items that a JQL query matches; RESULT is what the implementation's searches return.
 */
package com.elvera.scriptrunner.hapi

interface JqlImplementationApi<RESULT> {
    long count(String jql)
}
