/*
 * Wraps the ErrorCollection of a failed user lookup.
 */
package com.zaldaria.hapi.jira.exceptions.users

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class UserRetrievalException extends ExceptionWithErrorCollection {
    UserRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
