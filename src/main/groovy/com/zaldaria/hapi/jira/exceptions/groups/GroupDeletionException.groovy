/*
 * Defines an exception type whose one constructor passes a Jira REST ErrorCollection straight to
 * ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.groups

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class GroupDeletionException extends ExceptionWithErrorCollection {

    GroupDeletionException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
