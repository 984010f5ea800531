/*
 * Exception built solely from an ErrorCollection, passed as is to ExceptionWithErrorCollection;
 * unlike the link exception, it has no string constructor.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectDeletionException extends ExceptionWithErrorCollection {

    ProjectDeletionException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
