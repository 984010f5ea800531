/*
 * Exception wrapping an ErrorCollection, which its only constructor forwards unchanged to
 * ExceptionWithErrorCollection; no message-only form exists.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectCreationException extends ExceptionWithErrorCollection {

    ProjectCreationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
