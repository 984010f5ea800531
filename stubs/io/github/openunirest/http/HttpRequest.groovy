/*
 * Stand-in for the HTTP client's request: hands each call on to a served unirest request. Object
 * bodies are written as JSON, and asObject reads JSON, with the project's MappingUtils mapper.
 */
package io.github.openunirest.http

import com.zaldaria.hapi.utils.MappingUtils
import io.github.openunirest.http.exceptions.UnirestException

class HttpRequest {

    private unirest.HttpRequest request

    HttpRequest(unirest.HttpRequest request) {
        this.request = request
    }

    HttpRequest header(String name, String value) {
        request = request.header(name, value)
        this
    }

    HttpRequest queryString(String name, Object value) {
        request = request.queryString(name, value)
        this
    }

    HttpRequest body(Object body) {
        // Bodies that are not text are written with MappingUtils' mapper, whereas the real client
        // serialises them with the ObjectMapper configured on it.
        request = request.body(body instanceof CharSequence ? body.toString() : MappingUtils.objectMapper.writeValueAsString(body))
        this
    }

    HttpResponse<String> asString() {
        send { request.asString() }
    }

    HttpResponse<unirest.JsonNode> asJson() {
        send { request.asJson() }
    }

    HttpResponse<InputStream> asBinary() {
        send { request.asBinary() }
    }

    def <T> HttpResponse<T> asObject(Class<T> type) {
        HttpResponse<String> response = asString()
        new HttpResponse<T>(response.status, response.statusText,
                response.body ? MappingUtils.objectMapper.readValue(response.body, type) : null)
    }

    private static <T> HttpResponse<T> send(Closure<unirest.HttpResponse<T>> call) {
        try {
            unirest.HttpResponse<T> response = call()
            new HttpResponse<T>(response.status, response.statusText, response.body)
        } catch (unirest.UnirestException e) {
            throw new UnirestException(e)
        }
    }
}
