/*
 * Gives an ErrorCollection a separate exception type to catch, forwarding the collection directly
 * to the ExceptionWithErrorCollection constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueDeletionException extends ExceptionWithErrorCollection {
  IssueDeletionException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
