/*
 * Wraps an ErrorCollection in a separate catchable exception type, passing it directly to the
 * ExceptionWithErrorCollection constructor unchanged.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueUpdateException extends ExceptionWithErrorCollection {
  IssueUpdateException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
