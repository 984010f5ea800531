/*
 * Builds a fixed-text message from a custom field name and passes it to AbstractHapiException,
 * with no error collection.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class DuplicateCustomFieldException extends AbstractHapiException {
  DuplicateCustomFieldException(String name) {
    // The name is quoted inline, so "Story Points" yields "...with the name 'Story Points'...".
    super("There are multiple custom fields with the name '${name}'. Please remove the duplicates. or use the custom field ID.")
  }
}
