/*
 * Stand-in for the HTTP client's failure type, raised when a request cannot be sent or read.
 */
package io.github.openunirest.http.exceptions

class UnirestException extends RuntimeException {
    UnirestException(Throwable cause) {
        super(cause)
    }
}
