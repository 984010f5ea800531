/*
 * Abstract unchecked base for HAPI exceptions; every constructor passes its arguments unchanged to
 * RuntimeException.
 */
package com.zaldaria.hapi.exception

/**
 * Base exception class for HAPI related exceptions. Exceptions within HAPI descend from this class,
 * allowing a consumer of HAPI to catch a base type for all vendor-related exceptions.
 */
abstract class AbstractHapiException extends RuntimeException {

    AbstractHapiException() {
        super()
    }

    AbstractHapiException(String message) {
        super(message)
    }

    AbstractHapiException(String message, Throwable cause) {
        super(message, cause)
    }

    AbstractHapiException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected so only subclasses can turn off suppression or stack-trace capture.
     */
    protected AbstractHapiException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
