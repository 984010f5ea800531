/*
 * Raised when a scheme list cannot be fetched or holds no scheme of the given name.
 */
package com.zaldaria.hapi.jira.exceptions.schemas

import com.zaldaria.hapi.exception.AbstractHapiException

class SchemeRetrievalException extends AbstractHapiException {
    SchemeRetrievalException(String message) {
        super(message)
    }
}
