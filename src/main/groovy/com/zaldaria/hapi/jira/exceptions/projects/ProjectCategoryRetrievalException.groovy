/*
 * Exception offering the five standard Throwable constructor forms, each forwarding its arguments
 * to AbstractHapiException unchanged.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.exception.AbstractHapiException

class ProjectCategoryRetrievalException extends AbstractHapiException {

    ProjectCategoryRetrievalException() {
        super()
    }

    ProjectCategoryRetrievalException(String message) {
        super(message)
    }

    ProjectCategoryRetrievalException(String message, Throwable cause) {
        super(message, cause)
    }

    ProjectCategoryRetrievalException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses can turn off suppression or stack-trace capture, as with the
     * matching Throwable constructor.
     */
    protected ProjectCategoryRetrievalException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
