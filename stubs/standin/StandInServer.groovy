/*
 * Stand-in for the two cloud REST services the library talks to (the wiki and the issue tracker):
 * a small in-memory HTTP server on loopback, built on the JDK's HttpServer. WikiStandIn and
 * TrackerStandIn answer each route from what earlier requests stored; users, groups, templates,
 * issue types, statuses, transitions and schemes come from seed.json beside this file. It keeps
 * no data between runs and checks no credentials.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern

class StandInServer {

    final Map seed
    final WikiStandIn wiki
    final TrackerStandIn tracker
    private final HttpServer http
    private final AtomicLong ids = new AtomicLong(10000)
    private final List<Route> routes = []

    /**
     * Starts a server on a free loopback port and points the library's base-URL setting at it.
     */
    static StandInServer start() {
        def server = new StandInServer()
        System.setProperty('hapi.baseUrl', server.baseUrl)
        server
    }

    private StandInServer() {
        seed = new JsonSlurper().parse(StandInServer.getResource('seed.json')) as Map
        wiki = new WikiStandIn(this)
        tracker = new TrackerStandIn(this)
        routes.addAll(wiki.routes())
        routes.addAll(tracker.routes())
        http = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 0), 0)
        http.createContext('/') { HttpExchange exchange -> handle(exchange) }
        http.start()
    }

    String getBaseUrl() {
        "http://127.0.0.1:${http.address.port}"
    }

    void stop() {
        http.stop(0)
    }

    String nextId() {
        ids.incrementAndGet().toString()
    }

    static String now() {
        OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
    }

    /**
     * Slices a list for offset paging: the cursor (or startAt) names the first item, the limit
     * (or maxResults) the page size.
     */
    static Map slice(List items, Request request, int defaultLimit) {
        int start = (request.query.cursor ?: request.query.startAt ?: '0') as int
        int limit = (request.query.limit ?: request.query.maxResults ?: defaultLimit) as int
        int end = Math.min(items.size(), start + limit)
        [items: start < end ? items.subList(start, end) : [], start: start, limit: limit, more: end < items.size(), next: end]
    }

    /**
     * The wiki's paging links: the next request is the same one with the cursor moved on. Given a
     * context, the link is relative to it, as the wiki's v1 API gives it.
     */
    static Map links(Map page, Request request, String context = null) {
        if (!page.more) {
            return context ? [context: context] : [:]
        }
        def query = (request.query + [cursor: page.next as String]).collect { k, v ->
            URLEncoder.encode(k as String, 'UTF-8') + '=' + URLEncoder.encode(v as String, 'UTF-8')
        }.join('&')
        def path = context ? request.path.substring(context.length()) : request.path
        context ? [next: "$path?$query", context: context] : [next: "$path?$query"]
    }

    private synchronized void handle(HttpExchange exchange) {
        Reply reply
        try {
            def request = new Request(exchange)
            reply = route(request)
        } catch (Failure failure) {
            reply = new Reply(failure.status, failure.body)
        } catch (Exception e) {
            reply = new Reply(500, [errorMessages: [e.toString()], errors: [:]])
        }
        byte[] bytes = reply.body == null ? new byte[0]
                : reply.body instanceof byte[] ? reply.body as byte[]
                : JsonOutput.toJson(reply.body).getBytes('UTF-8')
        exchange.responseHeaders.add('Content-Type', reply.body instanceof byte[] ? 'application/octet-stream' : 'application/json')
        exchange.sendResponseHeaders(reply.status, bytes.length ?: -1)
        if (bytes.length) {
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private Reply route(Request request) {
        for (Route route : routes) {
            def matcher = route.pattern.matcher(request.path)
            if (route.method == request.method && matcher.matches()) {
                def args = [request] + (1..<(matcher.groupCount() + 1)).collect { matcher.group(it) }
                return route.handler.call(*args) as Reply
            }
        }
        throw request.path.startsWith('/wiki/') ? WikiStandIn.error(404, "No route for ${request.method} ${request.path}")
                : TrackerStandIn.error(404, "No route for ${request.method} ${request.path}")
    }
}

class Route {
    final String method
    final Pattern pattern
    final Closure handler

    Route(String method, String pattern, Closure handler) {
        this.method = method
        this.pattern = Pattern.compile(pattern)
        this.handler = handler
    }
}

class Request {
    final String method
    final String path
    final Map<String, String> query = [:]
    final String text

    Request(HttpExchange exchange) {
        method = exchange.requestMethod
        path = exchange.requestURI.path
        exchange.requestURI.rawQuery?.split('&')?.findAll()?.each { pair ->
            def parts = pair.split('=', 2)
            query[URLDecoder.decode(parts[0], 'UTF-8')] = parts.length > 1 ? URLDecoder.decode(parts[1], 'UTF-8') : ''
        }
        text = exchange.requestBody.getText('UTF-8')
    }

    /**
     * The body parsed as JSON, or a 400 reply built by the caller's error shape when it is not.
     */
    def json(Closure<Failure> onInvalid) {
        try {
            text ? new JsonSlurper().parseText(text) : null
        } catch (Exception ignored) {
            throw onInvalid.call('The request body is not valid JSON')
        }
    }
}

class Reply {
    final int status
    final Object body

    Reply(int status, Object body = null) {
        this.status = status
        this.body = body
    }
}

class Failure extends RuntimeException {
    final int status
    final Object body

    Failure(int status, Object body) {
        super("HTTP $status")
        this.status = status
        this.body = body
    }
}
