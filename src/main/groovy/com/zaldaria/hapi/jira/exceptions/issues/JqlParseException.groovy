/*
 * Gives an ErrorCollection its own catchable exception type, forwarding it unchanged to the
 * ExceptionWithErrorCollection constructor.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class JqlParseException extends ExceptionWithErrorCollection {
  JqlParseException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
