/*
 * Gives every HAPI exception a common unchecked base, so callers need not declare them; each
 * constructor hands its arguments unchanged to RuntimeException.
 */
package com.zaldaria.hapi.exception

/**
 * Exceptions within HAPI descend from this class, allowing a consumer of HAPI to catch a base type for all vendor-related exceptions
 */
abstract class AbstractHapiException extends RuntimeException {

    AbstractHapiException() {
        super()
    }

    AbstractHapiException(String message) {
        super(message)
    }

    AbstractHapiException(Throwable cause) {
        super(cause)
    }

    AbstractHapiException(String message, Throwable cause) {
        super(message, cause)
    }

    /**
     * Lets subclasses turn off suppressed exceptions and stack trace capture, as Throwable allows.
     */
    protected AbstractHapiException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
