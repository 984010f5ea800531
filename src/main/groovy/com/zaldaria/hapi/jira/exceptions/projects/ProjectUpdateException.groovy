/*
 * Exception holding only an ErrorCollection, forwarded untouched to ExceptionWithErrorCollection;
 * callers must build the collection themselves.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectUpdateException extends ExceptionWithErrorCollection {

    ProjectUpdateException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
