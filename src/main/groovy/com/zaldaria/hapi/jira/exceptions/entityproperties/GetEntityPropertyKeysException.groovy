/*
 * Defines an exception type that carries a Jira REST ErrorCollection, passed as is to
 * ExceptionWithErrorCollection by its single constructor.
 */
package com.zaldaria.hapi.jira.exceptions.entityproperties

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class GetEntityPropertyKeysException extends ExceptionWithErrorCollection {

    GetEntityPropertyKeysException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
