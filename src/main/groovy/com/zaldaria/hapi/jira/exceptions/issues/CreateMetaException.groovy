/*
 * Gives an ErrorCollection a separate catchable exception type, handing the collection directly to
 * the ExceptionWithErrorCollection constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CreateMetaException extends ExceptionWithErrorCollection {
  CreateMetaException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
