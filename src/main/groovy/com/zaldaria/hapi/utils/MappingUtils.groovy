/*
 * Turns string HTTP responses into typed results through one shared Jackson mapper. A 2xx status
 * deserializes the body into the success type, or returns null when no success type is given. Any
 * other status deserializes the body into the failure type and passes it to the caller's onFailure
 * function, whose return value becomes the result. The overloads differ only in how the success
 * type is given, and one of them can take the first entry of a results list.
 */
package com.zaldaria.hapi.utils

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule

import io.github.openunirest.http.HttpResponse

import java.util.function.Function

class MappingUtils {

    /**
     * Ignores unknown JSON properties, writes GStrings as their string text, and handles java.time
     * and Optional types.
     */
    final static ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new SimpleModule("Custom Serializers")
                    .addSerializer(GString.class, ToStringSerializer.instance))
            .registerModule(new JavaTimeModule())
            .registerModule(new Jdk8Module())

    static <T, F> T convertResponse(HttpResponse<String> response, Class<F> mapOnFailure, Function<F, T> onFailure) {
        // The cast to Class selects the Class overload with a null success type, so a 2xx response
        // here always yields null.
        convertResponse(response, (Class) null, mapOnFailure, onFailure)
    }

    static <T, F> T convertResponse(
            HttpResponse<String> response,
            Class<T> mapOnSuccess,
            Class<F> mapOnFailure,
            Function<F, T> onFailure) {

        // Only statuses 200 through 299 count as success, so 1xx, 3xx, 4xx and 5xx all go to
        // mapErrors.
        if(response.status >= 200 && response.status < 300) {
            if(!mapOnSuccess) {
                return null
            }
            objectMapper.readValue(response.body, mapOnSuccess)
        } else {
            mapErrors(response, mapOnFailure, onFailure)
        }
    }

    /** Where a TypeReference is required e.g. List or a Collection of some sort*/
    static <T, F> T convertResponse(
            HttpResponse<String> response,
            TypeReference<T> mapOnSuccess,
            Class<F> mapOnFailure,
            Function<F, T> onFailure) {

        if(response.status >= 200 && response.status < 300) {
            if(!mapOnSuccess) {
                return null
            }
            objectMapper.readValue(response.body, mapOnSuccess)
        } else {
            mapErrors(response, mapOnFailure, onFailure)
        }
    }

    static <T, F> T convertResponse(
            HttpResponse<String> response,
            Class<T> mapOnSuccess,
            Class<F> mapOnFailure,
            boolean extractFirstResult,
            Function<F, T> onFailure) {

        if(response.status >= 200 && response.status < 300) {
            if(!mapOnSuccess) {
                return null
            }
            // Parses the body into a Map first, so the results key can be checked before the
            // conversion to the target type.
            def responseBody = response.body instanceof String ? objectMapper.readValue(response.body, Map) : response.body
            if(extractFirstResult) {
                // Null is returned when results is missing, is not a list, or is empty, so a body
                // of {"results":[]} gives null.
                if(responseBody.containsKey("results") && responseBody.results instanceof List && !responseBody.results.empty) {
                    return objectMapper.convertValue(responseBody.results.first(), mapOnSuccess)
                } else {
                    return null
                }
            } else {
                objectMapper.convertValue(responseBody, mapOnSuccess)
            }
        } else {
            mapErrors(response, mapOnFailure, onFailure)
        }
    }

    /**
     * The error body must parse into mapOnFailure, because readValue throws on a parse failure and
     * onFailure is then never called. A body already read as a Map is converted instead.
     */
    static <T, F> T mapErrors(HttpResponse<String> response, Class<F> mapOnFailure, Function<F, T> onFailure) {
        def errorCollection = response.body instanceof String ? objectMapper.readValue(response.body, mapOnFailure) : objectMapper.convertValue(response.body, mapOnFailure)
        onFailure.apply(errorCollection)
    }
}
