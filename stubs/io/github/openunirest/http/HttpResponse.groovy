/*
 * Stand-in for the HTTP client's response: status, status text and a body that callers may
 * replace.
 */
package io.github.openunirest.http

class HttpResponse<T> {
    int status
    String statusText
    T body

    HttpResponse(int status, String statusText, T body) {
        this.status = status
        this.statusText = statusText
        this.body = body
    }
}
