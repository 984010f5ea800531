/*
 * Exception whose message is supplied whole by the caller and passed straight to
 * AbstractHapiException.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class NoSuchCustomFieldInContextException extends AbstractHapiException {

    NoSuchCustomFieldInContextException(String message) { super(message) }
}
