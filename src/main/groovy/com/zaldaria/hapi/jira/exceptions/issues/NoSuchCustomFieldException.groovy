/*
 * Exception for a custom field that cannot be found; the name form quotes the name, while the ID
 * form leaves it unquoted.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class NoSuchCustomFieldException extends AbstractHapiException {

    NoSuchCustomFieldException(String fieldName) {
        super("No custom field with the name '$fieldName' exists")
    }

    NoSuchCustomFieldException(Long customFieldId) {
        super("No custom field with the ID $customFieldId exists")
    }
}
