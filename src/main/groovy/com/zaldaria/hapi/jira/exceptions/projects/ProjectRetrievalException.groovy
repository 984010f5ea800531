/*
 * Exception whose single constructor takes an ErrorCollection and hands it directly to
 * ExceptionWithErrorCollection, adding no other state.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectRetrievalException extends ExceptionWithErrorCollection {

    ProjectRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
