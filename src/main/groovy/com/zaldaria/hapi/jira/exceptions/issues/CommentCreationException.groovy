/*
 * Gives an ErrorCollection its own exception type by passing it straight to
 * ExceptionWithErrorCollection, so callers can catch this case alone.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CommentCreationException extends ExceptionWithErrorCollection {
  CommentCreationException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
