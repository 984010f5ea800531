/*
 * Exception type built on AbstractHapiException; each constructor hands its message, cause or
 * flags straight to the matching parent constructor and adds no state of its own.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class AttachmentsException extends AbstractHapiException {

    /**
     * Takes no arguments and relies on the implicit call to the parent's no-argument constructor.
     */
    AttachmentsException() {
    }

    AttachmentsException(String message) {
        super(message)
    }

    AttachmentsException(Throwable cause) {
        super(cause)
    }

    AttachmentsException(String message, Throwable cause) {
        super(message, cause)
    }

    protected AttachmentsException(String message, Throwable cause,
                                   boolean enableSuppression,
                                   boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
