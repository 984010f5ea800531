/*
 * Exception for a failed issue-link deletion, carrying its errors as an ErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class LinkDeletionValidationException extends ExceptionWithErrorCollection {

    LinkDeletionValidationException(String message) {
        // A plain message becomes the sole entry of errorMessages.
        super(new ErrorCollection(errorMessages : [message]))
    }

    LinkDeletionValidationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
