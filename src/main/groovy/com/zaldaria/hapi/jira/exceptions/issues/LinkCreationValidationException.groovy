/*
 * Carries an ErrorCollection to ExceptionWithErrorCollection, either one passed in or one built
 * from a single message.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class LinkCreationValidationException extends ExceptionWithErrorCollection {

  LinkCreationValidationException(String message) {
    // Groovy's map constructor sets only errorMessages, to a one-element list holding the message;
    // other collection properties keep their defaults.
    super(new ErrorCollection(errorMessages: [message]))
  }

  LinkCreationValidationException(ErrorCollection errorCollection) {
    super(errorCollection)
  }
}
