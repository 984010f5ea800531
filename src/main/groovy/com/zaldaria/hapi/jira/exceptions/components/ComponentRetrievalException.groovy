/*
 * Raised when retrieving a component fails; the base class builds the message from the given error
 * collection and keeps it.
 */
package com.zaldaria.hapi.jira.exceptions.components

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ComponentRetrievalException extends ExceptionWithErrorCollection {

    ComponentRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
