/*
 * The wiki half of the stand-in REST server: spaces, their permissions and pages, page labels,
 * attachments and footer comments, CQL search and blueprint templates, all answered from the
 * in-memory store. Errors come back in the wiki's v2 error shape.
 */
package standin

class WikiStandIn {

    private final StandInServer server
    private final Map<String, Map> spaces = [:]
    private final Map<String, Map> pages = [:]
    private final Map<String, List<Map>> permissions = [:]

    WikiStandIn(StandInServer server) {
        this.server = server
    }

    static Failure error(int status, String detail) {
        new Failure(status, [errors: [[status: status, code: status == 404 ? 'NOT_FOUND' : 'INVALID_REQUEST_PARAMETER',
                                       title: detail, detail: detail]]])
    }

    List<Route> routes() {
        [
                new Route('POST', '/wiki/rest/api/space', this.&createSpace),
                new Route('GET', '/wiki/api/v2/spaces', this.&listSpaces),
                new Route('GET', '/wiki/api/v2/spaces/(\\d+)', { Request r, String id -> new Reply(200, space(id)) }),
                new Route('PUT', '/wiki/rest/api/space/([^/]+)', this.&updateSpace),
                new Route('DELETE', '/wiki/rest/api/space/([^/]+)', this.&deleteSpace),
                new Route('GET', '/wiki/api/v2/spaces/(\\d+)/permissions', this.&spacePermissions),
                new Route('GET', '/wiki/api/v2/spaces/(\\d+)/pages', this.&spacePages),
                new Route('GET', '/wiki/api/v2/pages/(\\d+)', this.&getPage),
                new Route('POST', '/wiki/api/v2/pages', this.&createPage),
                new Route('PUT', '/wiki/api/v2/pages/(\\d+)', this.&updatePage),
                new Route('DELETE', '/wiki/api/v2/pages/(\\d+)', { Request r, String id -> pages.remove(page(id).id); new Reply(204) }),
                new Route('GET', '/wiki/api/v2/pages/(\\d+)/labels', this.&pageLabels),
                new Route('POST', '/wiki/rest/api/content/(\\d+)/label', this.&addLabels),
                new Route('GET', '/wiki/api/v2/pages/(\\d+)/attachments', this.&pageAttachments),
                new Route('PUT', '/wiki/rest/api/content/(\\d+)/move/append/(\\d+)', this.&movePage),
                new Route('POST', '/wiki/api/v2/footer-comments', this.&addComment),
                new Route('GET', '/wiki/rest/api/search', this.&search),
                new Route('GET', '/wiki/rest/api/template/blueprint', this.&blueprints),
        ]
    }

    /**
     * Stores an attachment on a page, as an upload through the wiki's own interface would.
     */
    synchronized String attach(String pageId, String title, String mediaType, byte[] content) {
        def id = server.nextId()
        page(pageId).attachments << [id: id, title: title, mediaType: mediaType, fileSize: content.length, pageId: pageId]
        id
    }

    private Map space(String id) {
        spaces[id] ?: { throw error(404, "No space with id $id") }()
    }

    private Map spaceByKey(String key) {
        spaces.values().find { it.key == key } ?: { throw error(404, "No space with key $key") }()
    }

    private Map page(String id) {
        pages[id] ?: { throw error(404, "No content with id $id") }()
    }

    private Map json(Request request) {
        request.json { String message -> error(400, message) } as Map ?: [:]
    }

    private Reply createSpace(Request request) {
        def body = json(request)
        if (!body.key || !body.name) {
            throw error(400, 'A space needs a key and a name')
        }
        if (spaces.values().any { it.key == body.key }) {
            throw error(400, "A space with key ${body.key} already exists")
        }
        def id = server.nextId()
        def myself = server.seed.myself
        def space = [id: id, key: body.key, name: body.name, type: 'global', status: 'current', authorId: myself,
                     createdAt: server.now(), homepageId: null]
        spaces[id] = space
        space.homepageId = storePage(space, "${body.name} Home", null, 'current', '').id
        permissions[id] = server.seed.spacePermissions.collect { String operation ->
            def (key, target) = operation.split('/')
            [id: server.nextId(), principal: [type: 'user', id: myself], operation: [key: key, targetType: target]]
        }
        new Reply(200, space)
    }

    private Reply listSpaces(Request request) {
        def keys = request.query.keys?.split(',') as List
        def found = spaces.values().findAll { !keys || it.key in keys } as List
        def page = server.slice(found, request, 25)
        new Reply(200, [results: page.items, _links: server.links(page, request)])
    }

    private Reply updateSpace(Request request, String key) {
        def space = spaceByKey(key)
        def body = json(request)
        if (body.name != null && !body.name) {
            throw error(400, 'A space name cannot be empty')
        }
        space.name = body.name ?: space.name
        space.status = body.status ?: space.status
        new Reply(200, space)
    }

    private Reply deleteSpace(Request request, String key) {
        def space = spaceByKey(key)
        // The space and all its pages are removed at once and the 202 reply only imitates the
        // wiki's answer; in the real wiki, deleting a space runs as a long task that finishes
        // later.
        spaces.remove(space.id)
        pages.values().removeIf { it.spaceId == space.id }
        new Reply(202, [id: space.id, status: 'ENQUEUED'])
    }

    private Reply spacePermissions(Request request, String id) {
        space(id)
        def page = server.slice(permissions[id], request, 25)
        new Reply(200, [results: page.items, _links: server.links(page, request)])
    }

    private Reply spacePages(Request request, String id) {
        space(id)
        def statuses = (request.query.status ?: 'current').split(',')*.trim()
        def found = pages.values().findAll { it.kind == 'page' && it.spaceId == id && it.status in statuses } as List
        def page = server.slice(found, request, 25)
        new Reply(200, [results: page.items.collect { render(it, request.query['body-format']) }, _links: server.links(page, request)])
    }

    private Reply getPage(Request request, String id) {
        def page = page(id)
        def statuses = (request.query.status ?: 'current').split(',')*.trim()
        if (!(page.status in statuses)) {
            throw error(404, "No content with id $id and status ${request.query.status}")
        }
        new Reply(200, render(page, request.query['body-format']))
    }

    private Reply createPage(Request request) {
        def body = json(request)
        def space = space(body.spaceId as String)
        if (!body.title) {
            throw error(400, 'A page needs a title')
        }
        if (pages.values().any { it.spaceId == space.id && it.title == body.title && it.kind == 'page' }) {
            throw error(400, "A page with title '${body.title}' already exists in space ${space.key}")
        }
        def parentId = body.parentId ? page(body.parentId as String).id : space.homepageId
        new Reply(200, render(storePage(space, body.title, parentId, body.status ?: 'current', body.body?.value ?: '')))
    }

    private Reply updatePage(Request request, String id) {
        def page = page(id)
        def body = json(request)
        if (!body.title) {
            throw error(400, 'A page needs a title')
        }
        if (body.version?.number != page.version.number + 1) {
            throw error(409, "Version must be ${page.version.number + 1}, was ${body.version?.number}")
        }
        page.title = body.title
        page.status = body.status ?: page.status
        page.body = body.body?.value ?: page.body
        page.version = [number: body.version.number, message: body.version.message ?: '', createdAt: server.now()]
        new Reply(200, render(page))
    }

    private Reply pageLabels(Request request, String id) {
        new Reply(200, [results: page(id).labels, _links: [:]])
    }

    private Reply addLabels(Request request, String id) {
        def page = page(id)
        def labels = request.json { String message -> error(400, message) } as List
        labels.each { label ->
            if (!label.name) {
                throw error(400, 'A label needs a name')
            }
            if (!page.labels.any { it.name == label.name }) {
                page.labels << [id: server.nextId(), name: label.name, prefix: label.prefix ?: 'global']
            }
        }
        new Reply(200, [results: page.labels, size: page.labels.size()])
    }

    private Reply pageAttachments(Request request, String id) {
        def page = server.slice(page(id).attachments, request, 25)
        new Reply(200, [results: page.items, _links: server.links(page, request)])
    }

    private Reply movePage(Request request, String id, String targetId) {
        def moved = page(id)
        def target = page(targetId)
        moved.parentId = target.id
        moved.spaceId = target.spaceId
        new Reply(200, [pageId: moved.id])
    }

    private Reply addComment(Request request) {
        def body = json(request)
        def page = page(body.pageId as String)
        if (!body.body?.value) {
            throw error(400, 'A comment needs a body')
        }
        def comment = storePage(spaces[page.spaceId], "Re: ${page.title}", page.id, 'current', body.body.value)
        comment.kind = 'comment'
        new Reply(200, render(comment))
    }

    private Reply search(Request request) {
        def terms = cql(request.query.cql)
        def found = (spaces.values().collect { [type: 'space', item: it] } +
                pages.values().findAll { it.kind == 'page' && it.status == 'current' }.collect { [type: 'page', item: it] })
                .findAll { hit -> terms.every { it(hit) } }
        def page = server.slice(found, request, 25)
        def results = page.items.collect { hit ->
            hit.type == 'space' ? [title: hit.item.name, space: hit.item] : [title: hit.item.title, content: render(hit.item)]
        }
        new Reply(200, [results: results, size: results.size(), totalSize: found.size(), _links: server.links(page, request, '/wiki')])
    }

    /**
     * Reads CQL made of field = value (or ~ for contains) clauses joined by AND; brackets are
     * ignored. Known fields: type, space, title, id, label.
     */
    private List<Closure<Boolean>> cql(String query) {
        (query ?: '').replaceAll(/[()]/, ' ').trim().split(/(?i)\s+AND\s+/).findAll().collect { String clause ->
            def match = clause.trim() =~ /^([\w.]+)\s*(=|~)\s*(?:"([^"]*)"|'([^']*)'|(\S+))$/
            // The real wiki's CQL also takes OR, NOT and other operators. Here brackets are
            // dropped and only AND splits clauses, so a query that uses those operators fails to
            // parse and gets a 400.
            if (!match.matches()) {
                throw error(400, "Could not parse cql: $query")
            }
            String field = match.group(1)
            String value = match.group(3) ?: match.group(4) ?: match.group(5)
            Closure<List<String>> values = [
                    type : { Map hit -> [hit.type] },
                    space: { Map hit -> [hit.type == 'space' ? hit.item.key : spaces[hit.item.spaceId]?.key] },
                    title: { Map hit -> [hit.item.title ?: hit.item.name] },
                    id   : { Map hit -> [hit.item.id] },
                    label: { Map hit -> hit.item.labels*.name ?: [] },
            ][field]
            if (!values) {
                throw error(400, "Unknown CQL field $field")
            }
            match.group(2) == '=' ? { Map hit -> value in values(hit) }
                    : { Map hit -> values(hit).any { it?.toLowerCase()?.contains(value.toLowerCase()) } }
        }
    }

    private Reply blueprints(Request request) {
        def page = server.slice(server.seed.templates, request, 25)
        new Reply(200, [results: page.items, size: page.items.size(), _links: server.links(page, request, '/wiki')])
    }

    private Map storePage(Map space, String title, String parentId, String status, String body) {
        def id = server.nextId()
        pages[id] = [id: id, kind: 'page', status: status, title: title, spaceId: space.id, parentId: parentId,
                     parentType: parentId ? 'page' : null, position: pages.size(), authorId: server.seed.myself,
                     ownerId: server.seed.myself, createdAt: server.now(),
                     version: [number: 1, message: '', createdAt: server.now()], body: body, labels: [], attachments: []]
    }

    private static Map render(Map page, String bodyFormat = null) {
        def json = page.findAll { k, v -> !(k in ['kind', 'body', 'labels', 'attachments']) }
        if (page.kind == 'comment') {
            json.pageId = page.parentId
        }
        if (bodyFormat == 'storage') {
            json.body = [storage: [representation: 'storage', value: page.body]]
        }
        json
    }
}
