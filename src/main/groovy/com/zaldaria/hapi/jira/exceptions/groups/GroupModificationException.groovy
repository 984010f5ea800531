/*
 * Defines an exception type that wraps a Jira REST ErrorCollection, forwarded as is to
 * ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.groups

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class GroupModificationException extends ExceptionWithErrorCollection {

    GroupModificationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
