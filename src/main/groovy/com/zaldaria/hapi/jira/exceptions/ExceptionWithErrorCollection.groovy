/*
 * Wraps a Jira REST error collection in an unchecked HAPI exception whose message lists each
 * error, and keeps the collection for callers.
 */
package com.zaldaria.hapi.jira.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

/**
 * This type provides a base type that accepts an Atlassian error collection and exposes it as its property.
 *
 * All concrete subclasses should ensure they populate these error collections.
 */
class ExceptionWithErrorCollection extends AbstractHapiException {

    final ErrorCollection errorCollection

    ExceptionWithErrorCollection(ErrorCollection errorCollection) {
        // Field errors come first, then general messages. For example, errors {name: Required}
        // plus messages [No permission] gives "(name=Required, No permission)", and an empty
        // collection gives "()".
        super("The following errors occurred: (" + "${(errorCollection.errors.collect { it.toString() } + errorCollection.errorMessages)*.toString().join(", ")}" + ")")
        this.errorCollection = errorCollection
    }
}
