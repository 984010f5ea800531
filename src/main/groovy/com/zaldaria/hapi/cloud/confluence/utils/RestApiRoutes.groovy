/*
 * Holds the Confluence Cloud REST paths, relative to the host, for both the v2 (/wiki/api/v2) and
 * v1 (/wiki/rest/api) APIs. Constants hold fixed collection paths, and the static methods
 * interpolate ids or keys to build item and sub-resource paths. Routes built from SPACES or SPACE
 * inherit that constant's API version.
 */
package com.zaldaria.hapi.cloud.confluence.utils

class RestApiRoutes {

    /**
     * The base is chosen per endpoint, so v1 and v2 routes for related resources differ in more
     * than the prefix.
     */
    private static final String BASE_URL_V2 = "/wiki/api/v2"
    private static final String BASE_URL_V1 = "/wiki/rest/api"

    /*
     * GET, POST
     */
    static final String SPACES = "$BASE_URL_V2/spaces"

    /*
     * GET, POST, PUT, DELETE
     */
    static final String SPACE = "$BASE_URL_V1/space"

    /*
     * GET
     */
    static final String PAGES = "$BASE_URL_V2/pages"

    /*
    - GET FOR One Page
     */
    static String page(long pageId) {
        return "$BASE_URL_V2/pages/$pageId"
    }

    /*
    - GET for Space Pages
     */
    static String pages(long spaceId) {
        // This is built on SPACES, so it is a v2 path: pages(42) gives
        // "/wiki/api/v2/spaces/42/pages".
        return "$SPACES/$spaceId/pages"
    }

    /*
        GET, POST, DELETE
     */
    static String pageLabels(long pageId) {
        return "$BASE_URL_V2/pages/$pageId/labels"
    }

    /*  DELETE
     * https://{confluence-host}/wiki/rest/api/content/{contentId}/label - DELETE
     */
    static String contentLabels(long contentId) {
        // This is the v1 counterpart of pageLabels: it uses "content" and the singular "label".
        return "$BASE_URL_V1/content/$contentId/label"
    }

    /**
     * https://{confluence-host}/wiki/rest/api/template - GET
     */
    static final String TEMPLATE = "$BASE_URL_V1/template"

    /**
     * https://{confluence-host}/wiki/rest/api/template/blueprint - GET
     */
    static final String templateBlueprint = "$TEMPLATE/blueprint"

    /**
     * https://{confluence-host}/wiki/api/v2/pages/{page-id}/attachments - GET, POST
     */
    static String pageAttachments(long pageId) {
        return "$BASE_URL_V2/pages/$pageId/attachments"
    }

    /**
     * https://{confluence-host}/wiki/api/v2/footer-comments - GET, POST
     */
    static final String FOOTER_COMMENTS = "$BASE_URL_V2/footer-comments"

    /**
     * https://{confluence-host}/wiki/api/v2/spaces/{space-id}/permissions - GET, POST
     */
    static String spacePermissions(long spaceId) {
        return "$SPACES/$spaceId/permissions"
    }

    /**
     * https://{confluence-host}/wiki/rest/api/space/{space-key} - GET, POST, PUT, DELETE
     */
    static String space(String key) {
        // The key is interpolated without URL encoding, so space("DEV") gives
        // "/wiki/rest/api/space/DEV".
        return "$SPACE/$key"
    }

    /**
     * https://your-domain.atlassian.net/wiki/rest/api/content/{pageid}/move/append/{targetid}
     */
    static String movePage(long pageId, long targetId) {
        // For example, movePage(1, 2) gives "/wiki/rest/api/content/1/move/append/2".
        return "$BASE_URL_V1/content/$pageId/move/append/$targetId"
    }

    /**
     * Advanced Search - V1 only
     */
    static final String ADVANCED_SEARCH = "$BASE_URL_V1/search"
}
