/*
 * Defines an exception whose message quotes the group name given to its constructor.
 */
package com.zaldaria.hapi.jira.exceptions.groups

import com.zaldaria.hapi.exception.AbstractHapiException

class NoGroupFoundException extends AbstractHapiException {
    NoGroupFoundException(String groupName) {
        // Groovy interpolation renders a null name as the text null inside the quotes.
        super("No group exists with the name '${groupName}'")
    }
}
