/*
 * Stand-in for the HTTP client's entry point: a thin layer on the served unirest package. Paths
 * are resolved against the base URL in the system property hapi.baseUrl.
 */
package io.github.openunirest.http

class Unirest {

    static final String BASE_URL_PROPERTY = 'hapi.baseUrl'

    static HttpRequest get(String path) {
        new HttpRequest(unirest.Unirest.get(url(path)))
    }

    static HttpRequest post(String path) {
        new HttpRequest(unirest.Unirest.post(url(path)))
    }

    static HttpRequest put(String path) {
        new HttpRequest(unirest.Unirest.put(url(path)))
    }

    static HttpRequest delete(String path) {
        new HttpRequest(unirest.Unirest.delete(url(path)))
    }

    private static String url(String path) {
        (System.getProperty(BASE_URL_PROPERTY) ?: '') + path
    }
}
