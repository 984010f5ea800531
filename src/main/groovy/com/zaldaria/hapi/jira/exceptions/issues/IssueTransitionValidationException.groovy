/*
 * Builds a message either from a list of action names and the requested name, or from ready-made
 * text.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class IssueTransitionValidationException extends AbstractHapiException {
  IssueTransitionValidationException(List<String> availableActions, String actionName) {
    // Each action is single-quoted and joined with ", ": ["Start","Done"] and "Close" gives
    // "...Available actions are 'Start', 'Done'"; an empty list leaves nothing after "are ".
    super("No such action: '${actionName}' available. Available actions are ${availableActions.collect{"'${it}'"}.join(", ")}")
  }

  IssueTransitionValidationException(String message) {
    super(message)
  }
}
