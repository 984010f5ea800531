/*
 * Raised when a default assignee type names neither of the accepted options.
 */
package com.zaldaria.hapi.jira.exceptions.users

import com.zaldaria.hapi.exception.AbstractHapiException

class InvalidProjectAssigneeTypeException extends AbstractHapiException {
    InvalidProjectAssigneeTypeException(String message) {
        super(message)
    }
}
