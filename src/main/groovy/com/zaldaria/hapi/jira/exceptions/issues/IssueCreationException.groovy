/*
 * Wraps an ErrorCollection in its own exception type, passing it unchanged to
 * ExceptionWithErrorCollection so callers can catch it separately.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueCreationException extends ExceptionWithErrorCollection {
  IssueCreationException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
