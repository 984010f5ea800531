/*
 * Holds a list of error records and renders both the list and each record as readable text.
 */
package com.zaldaria.hapi.cloud.confluence.exceptions

class ConfluenceErrorCollection {

    List<ConfluenceError> errors = []

    static class ConfluenceError {
        int status
        String code
        String title
        String detail

        /**
         * A null or empty detail prints as the word null, giving for example detail: null.
         */
        String toString() {
            "ConfluenceError(status: ${status}, code: ${code}, title: \'${title}\', detail: ${detail ?: 'null'})"
        }
    }

    String toString() {
        return "[errors:[${errors.collect{it.toString()}.join(', ')}]]"
    }
}
