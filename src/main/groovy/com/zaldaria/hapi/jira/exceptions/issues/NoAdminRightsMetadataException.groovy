/*
 * Exception carrying an ErrorCollection, handed unchanged to the ExceptionWithErrorCollection
 * constructor; it adds no fields or behaviour.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class NoAdminRightsMetadataException extends ExceptionWithErrorCollection {

    NoAdminRightsMetadataException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
