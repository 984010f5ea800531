/*
 * Gives an ErrorCollection its own exception type to catch, forwarding the collection unchanged to
 * the ExceptionWithErrorCollection constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueTypeMetaException extends ExceptionWithErrorCollection {
  IssueTypeMetaException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
