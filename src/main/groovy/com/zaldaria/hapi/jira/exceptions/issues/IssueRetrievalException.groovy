/*
 * Wraps an ErrorCollection in a distinct catchable exception type, handing it as-is to the
 * ExceptionWithErrorCollection constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueRetrievalException extends ExceptionWithErrorCollection {
  IssueRetrievalException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
