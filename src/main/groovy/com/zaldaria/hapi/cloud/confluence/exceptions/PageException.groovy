/*
 * An AbstractHapiException subtype offering the usual message and cause constructor forms, each
 * passed unchanged to the parent.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class PageException extends AbstractHapiException {
    PageException() {
    }

    PageException(String message) {
        super(message)
    }

    PageException(String message, Throwable cause) {
        super(message, cause)
    }

    PageException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses can pass the suppression and writable stack trace flags
     * through to the parent.
     */
    protected PageException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
