/*
 * An AbstractHapiException subtype offering the usual message and cause constructor forms, each
 * passed unchanged to the parent.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class SpaceException extends AbstractHapiException {
    SpaceException() {
    }

    SpaceException(String message) {
        super(message)
    }

    SpaceException(String message, Throwable cause) {
        super(message, cause)
    }

    SpaceException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses can pass the suppression and writable stack trace flags
     * through to the parent.
     */
    protected SpaceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
