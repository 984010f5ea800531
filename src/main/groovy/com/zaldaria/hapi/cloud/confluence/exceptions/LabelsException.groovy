/*
 * Exception type extending AbstractHapiException; every constructor passes its arguments unchanged
 * to the parent's matching constructor and keeps no fields.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class LabelsException extends AbstractHapiException {

    LabelsException() {
    }

    LabelsException(String message) {
        super(message)
    }

    LabelsException(Throwable cause) {
        super(cause)
    }

    LabelsException(String message, Throwable cause) {
        super(message, cause)
    }

    /**
     * Protected, so only subclasses or same-package code can set the suppression and writable
     * stack-trace flags.
     */
    protected LabelsException(String message, Throwable cause,
                              boolean enableSuppression,
                              boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
