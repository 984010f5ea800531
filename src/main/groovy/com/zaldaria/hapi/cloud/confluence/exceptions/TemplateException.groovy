/*
 * An AbstractHapiException subtype offering the usual message and cause constructor forms, each
 * passed unchanged to the parent class.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException

class TemplateException extends AbstractHapiException {
    TemplateException() {
    }

    TemplateException(String message) {
        super(message)
    }

    TemplateException(String message, Throwable cause) {
        super(message, cause)
    }

    TemplateException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses can pass the suppression and writable stack trace flags
     * through to the parent.
     */
    protected TemplateException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
