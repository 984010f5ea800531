/*
 * Wraps an ErrorCollection in a distinct exception type and passes it unchanged to the
 * ExceptionWithErrorCollection constructor for callers to catch.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CommentRetrievalException extends ExceptionWithErrorCollection {
  CommentRetrievalException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
