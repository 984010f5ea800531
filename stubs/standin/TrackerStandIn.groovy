/*
 * The issue-tracker half of the stand-in REST server: projects, components, issues with their
 * comments, links, attachments and transitions, JQL search and counts, users and groups, and
 * entity properties, all answered from the in-memory store and the seed data. Errors come back as
 * the tracker sends them: a status code with errorMessages and errors.
 */
package standin

import groovy.json.JsonSlurper

class TrackerStandIn {

    private final StandInServer server
    private final Map seed
    private final Map<String, Map> projects = [:]
    private final Map<String, Map> components = [:]
    private final Map<String, Map> issues = [:]
    private final Map<String, Map> comments = [:]
    private final Map<String, Map> links = [:]
    private final Map<String, Map> attachments = [:]
    private final Map<String, Map<String, Object>> properties = [:]
    private final Map<String, Integer> issueNumbers = [:]

    TrackerStandIn(StandInServer server) {
        this.server = server
        this.seed = server.seed
    }

    static Failure error(int status, String message, Map errors = [:]) {
        new Failure(status, [errorMessages: message ? [message] : [], errors: errors])
    }

    List<Route> routes() {
        // No route checks credentials or permissions, so every caller can see and change
        // everything, whereas the tracker refuses requests it cannot authenticate and hides what
        // the caller is not allowed to see.
        [
                new Route('GET', '/rest/api/2/myself', { Request r -> new Reply(200, userJson(user(seed.myself), true)) }),
                new Route('GET', '/rest/api/2/user', { Request r -> new Reply(200, userJson(user(r.query.accountId))) }),
                new Route('GET', '/rest/api/2/user/groups', this.&userGroups),
                new Route('GET', '/rest/api/2/group/member', this.&groupMembers),
                new Route('POST', '/rest/api/2/project', this.&createProject),
                new Route('GET', '/rest/api/2/project/search', this.&searchProjects),
                new Route('GET', '/rest/api/2/project/([^/]+)', { Request r, String id -> new Reply(200, projectJson(project(id))) }),
                new Route('PUT', '/rest/api/2/project/([^/]+)', this.&updateProject),
                new Route('DELETE', '/rest/api/2/project/([^/]+)', this.&deleteProject),
                new Route('GET', '/rest/api/2/project/([^/]+)/email', this.&projectEmail),
                new Route('GET', '/rest/api/2/projectCategory', { Request r -> new Reply(200, seed.projectCategories) }),
                new Route('GET', '/rest/api/2/permissionscheme', { Request r -> new Reply(200, [permissionSchemes: seed.permissionSchemes]) }),
                new Route('GET', '/rest/api/2/notificationscheme', { Request r -> pageBean(seed.notificationSchemes, r) }),
                new Route('GET', '/rest/api/2/issuesecurityschemes', { Request r -> new Reply(200, [issueSecuritySchemes: seed.issueSecuritySchemes]) }),
                new Route('POST', '/rest/api/2/component', this.&createComponent),
                new Route('GET', '/rest/api/2/component/(\\d+)', { Request r, String id -> new Reply(200, componentJson(component(id))) }),
                new Route('PUT', '/rest/api/2/component/(\\d+)', this.&updateComponent),
                new Route('DELETE', '/rest/api/2/component/(\\d+)', { Request r, String id -> components.remove(component(id).id); new Reply(204) }),
                new Route('GET', '/rest/api/2/issue/createmeta/([^/]+)/issuetypes', this.&createMetaTypes),
                new Route('GET', '/rest/api/2/issue/createmeta/([^/]+)/issuetypes/([^/]+)', this.&createMetaFields),
                new Route('POST', '/rest/api/3/issue', this.&createIssue),
                new Route('GET', '/rest/api/2/issue/([^/]+)', this.&getIssue),
                new Route('PUT', '/rest/api/3/issue/([^/]+)', this.&updateIssue),
                new Route('DELETE', '/rest/api/2/issue/([^/]+)', this.&deleteIssue),
                new Route('GET', '/rest/api/2/issue/([^/]+)/editmeta', { Request r, String id -> issue(id); new Reply(200, [fields: seed.fields.collectEntries { [it.key, it] }]) }),
                new Route('POST', '/rest/api/2/issue/([^/]+)/comment', this.&addComment),
                new Route('GET', '/rest/api/2/issue/([^/]+)/comment', this.&listComments),
                new Route('POST', '/rest/api/3/issue/([^/]+)/transitions', this.&transition),
                new Route('POST', '/rest/api/2/search/jql', this.&search),
                new Route('POST', '/rest/api/2/search/approximate-count', { Request r -> new Reply(200, [count: jql(json(r).jql as String).size()]) }),
                new Route('GET', '/rest/api/2/issueLinkType', { Request r -> new Reply(200, [issueLinkTypes: seed.issueLinkTypes]) }),
                new Route('POST', '/rest/api/2/issueLink', this.&createLink),
                new Route('DELETE', '/rest/api/2/issueLink/(\\d+)', { Request r, String id -> link(id); links.remove(id); new Reply(204) }),
                new Route('GET', '/rest/api/2/attachment/content/(\\d+)', { Request r, String id -> new Reply(200, attachment(id).bytes) }),
                new Route('DELETE', '/rest/api/2/attachment/(\\d+)', { Request r, String id -> attachments.remove(attachment(id).id); new Reply(204) }),
                new Route('PUT', '/rest/api/3/(issue|comment|project|user)/?([^/]*)/properties/([^/]+)', this.&setProperty),
                new Route('GET', '/rest/api/3/(issue|comment|project|user)/?([^/]*)/properties/([^/]+)', this.&getProperty),
                new Route('DELETE', '/rest/api/3/(issue|comment|project|user)/?([^/]*)/properties/([^/]+)', this.&deleteProperty),
                new Route('GET', '/rest/api/3/(issue|comment|project|user)/?([^/]*)/properties', this.&propertyKeys),
        ]
    }

    /**
     * Stores an attachment on an issue, as an upload through the tracker's own interface would.
     */
    synchronized String attach(String issueKey, String filename, String mimeType, byte[] content) {
        def id = server.nextId()
        attachments[id] = [id: id, issueId: issue(issueKey).id, filename: filename, mimeType: mimeType, bytes: content,
                           author: seed.myself, created: server.now()]
        id
    }

    // --- lookups ----------------------------------------------------------------------------

    private Map json(Request request) {
        request.json { String message -> error(400, message) } as Map ?: [:]
    }

    private Map user(String accountId) {
        seed.users.find { it.accountId == accountId } ?:
                { throw error(404, 'Specified user does not exist or you do not have required permissions') }()
    }

    private Map project(String idOrKey) {
        projects.values().find { it.id == idOrKey || it.key == idOrKey } ?:
                { throw error(404, "No project could be found with key '$idOrKey'.") }()
    }

    private Map component(String id) {
        components[id] ?: { throw error(404, "The component with id $id does not exist.") }()
    }

    private Map issue(String idOrKey) {
        issues.values().find { it.id == idOrKey || it.key == idOrKey } ?:
                { throw error(404, 'Issue does not exist or you do not have permission to see it.') }()
    }

    private Map link(String id) {
        links[id] ?: { throw error(404, "No issue link with id '$id' exists.") }()
    }

    private Map attachment(String id) {
        attachments[id] ?: { throw error(404, "The attachment with id '$id' does not exist") }()
    }

    private String self(String path) {
        "${server.baseUrl}/rest/api/2/$path"
    }

    // --- users and groups -------------------------------------------------------------------

    private Map userJson(Map user, boolean withRoles = false) {
        // accountType is always atlassian and the email address is always sent, whereas the
        // tracker also reports app and customer accounts and can withhold an address under the
        // user's privacy settings.
        def json = [self: self("user?accountId=${user.accountId}"), accountId: user.accountId, accountType: 'atlassian',
                    displayName: user.displayName, emailAddress: user.emailAddress, active: user.active,
                    timeZone: user.timeZone, locale: user.locale]
        if (withRoles) {
            json.applicationRoles = [size: user.applicationRoles.size(), items: user.applicationRoles]
        }
        json
    }

    private Reply userGroups(Request request) {
        def user = user(request.query.accountId)
        new Reply(200, seed.groups.findAll { it.name in user.groups }.collect { groupJson(it) })
    }

    private Map groupJson(Map group) {
        [name: group.name, groupId: group.groupId, self: self("group?groupId=${group.groupId}")]
    }

    private Reply groupMembers(Request request) {
        def group = seed.groups.find { it.name == request.query.groupname } ?:
                { throw error(404, "Group '${request.query.groupname}' does not exist.") }()
        pageBean(seed.users.findAll { group.name in it.groups }, request) { userJson(it) }
    }

    /**
     * One page of a list in the tracker's page bean: its values, where it starts, its size, the
     * list's total and whether it is the last page.
     */
    private Reply pageBean(List all, Request request, Closure render = { it }) {
        def page = server.slice(all, request, 50)
        new Reply(200, [values: page.items.collect(render), startAt: page.start, maxResults: page.limit,
                        total : all.size(), isLast: !page.more])
    }

    // --- projects and components ------------------------------------------------------------

    private Reply createProject(Request request) {
        def body = json(request)
        def errors = [:]
        if (!(body.key ==~ /[A-Z][A-Z0-9]{1,9}/)) {
            errors.projectKey = 'Project keys must start with an uppercase letter, followed by one or more uppercase alphanumeric characters.'
        } else if (projects.values().any { it.key == body.key }) {
            errors.projectKey = "Project '${body.key}' uses this project key."
        }
        if (!body.name) {
            errors.projectName = 'You must specify a valid project name.'
        }
        if (!seed.users.any { it.accountId == body.leadAccountId }) {
            errors.projectLead = 'You must specify a valid project lead.'
        }
        if (!(body.projectTypeKey in ['software', 'service_desk', 'business'])) {
            errors.projectTypeKey = 'You must specify a valid project type.'
        }
        if (errors) {
            throw error(400, null, errors)
        }
        def id = server.nextId()
        // Scheme ids are stored as sent without being looked up, so a request naming an unknown
        // scheme succeeds here, whereas the tracker refuses it.
        projects[id] = [id: id, key: body.key, name: body.name, description: body.description ?: '',
                        leadAccountId: body.leadAccountId, projectTypeKey: body.projectTypeKey,
                        assigneeType: body.assigneeType ?: 'UNASSIGNED', url: body.url, categoryId: body.categoryId,
                        permissionScheme: body.permissionScheme, notificationScheme: body.notificationScheme,
                        issueSecurityScheme: body.issueSecurityScheme]
        new Reply(201, [self: self("project/$id"), id: id as long, key: body.key])
    }

    private Map projectJson(Map project) {
        // simplified, style and isPrivate are fixed values and versions is always empty for every
        // project, whereas the tracker reports each project's own settings and versions.
        [self            : self("project/${project.id}"), id: project.id, key: project.key, name: project.name,
         description     : project.description, lead: userJson(user(project.leadAccountId)), url: project.url,
         projectTypeKey  : project.projectTypeKey, assigneeType: project.assigneeType, simplified: false, style: 'classic',
         isPrivate       : false, issueTypes: seed.issueTypes, versions: [],
         components      : components.values().findAll { it.projectId == project.id }.collect { componentJson(it) },
         projectCategory : seed.projectCategories.find { it.id as long == project.categoryId }]
    }

    private Reply searchProjects(Request request) {
        pageBean(projects.values() as List, request) { projectJson(it) }
    }

    private Reply updateProject(Request request, String idOrKey) {
        def project = project(idOrKey)
        def body = json(request)
        if (body.key && body.key != project.key && projects.values().any { it.key == body.key }) {
            throw error(400, null, [projectKey: "Project '${body.key}' uses this project key."])
        }
        if (body.leadAccountId) {
            user(body.leadAccountId as String)
        }
        ['key', 'name', 'description', 'leadAccountId', 'url', 'assigneeType', 'categoryId'].each {
            if (body[it] != null) {
                project[it] = body[it]
            }
        }
        new Reply(200, projectJson(project))
    }

    private Reply deleteProject(Request request, String idOrKey) {
        def project = project(idOrKey)
        // The project, its components and its issues are removed outright, whereas the tracker by
        // default moves a deleted project to its trash, from which it can be restored.
        projects.remove(project.id)
        components.values().removeIf { it.projectId == project.id }
        issues.values().removeIf { it.fields.project.id == project.id }
        new Reply(204)
    }

    private Reply projectEmail(Request request, String id) {
        def project = project(id)
        new Reply(200, [emailAddress: project.email ?: user(project.leadAccountId).emailAddress])
    }

    private Reply createComponent(Request request) {
        def body = json(request)
        def project = project(body.project as String)
        if (!body.name) {
            throw error(400, null, [name: 'The component name must not be empty.'])
        }
        if (components.values().any { it.projectId == project.id && it.name == body.name }) {
            throw error(400, null, [name: "A component with the name ${body.name} already exists in this project."])
        }
        if (body.leadAccountId) {
            user(body.leadAccountId as String)
        }
        def id = server.nextId()
        components[id] = [id: id, projectId: project.id, name: body.name, description: body.description,
                          leadAccountId: body.leadAccountId, assigneeType: body.assigneeType ?: 'PROJECT_DEFAULT']
        new Reply(201, componentJson(components[id]))
    }

    private Reply updateComponent(Request request, String id) {
        def component = component(id)
        def body = json(request)
        if (body.name == '') {
            throw error(400, null, [name: 'The component name must not be empty.'])
        }
        ['name', 'description', 'leadAccountId', 'assigneeType'].each {
            if (body[it] != null) {
                component[it] = body[it]
            }
        }
        new Reply(200, componentJson(component))
    }

    private Map componentJson(Map component) {
        [self       : self("component/${component.id}"), id: component.id, name: component.name,
         description: component.description, assigneeType: component.assigneeType,
         lead       : component.leadAccountId ? userJson(user(component.leadAccountId)) : null,
         project    : projects[component.projectId].key, projectId: component.projectId as long]
    }

    // --- issues -----------------------------------------------------------------------------

    private Reply createMetaTypes(Request request, String projectKey) {
        project(projectKey)
        // Every seeded issue type is offered for every project, all in one page, whereas the
        // tracker lists only the types in the project's issue type scheme.
        new Reply(200, [issueTypes: seed.issueTypes, startAt: 0, maxResults: 50, total: seed.issueTypes.size()])
    }

    private Reply createMetaFields(Request request, String projectKey, String typeId) {
        project(projectKey)
        if (!seed.issueTypes.any { it.id == typeId }) {
            throw error(404, "Issue type with id '$typeId' does not exist.")
        }
        def page = server.slice(seed.fields, request, 50)
        new Reply(200, [fields: page.items, startAt: page.start, maxResults: page.limit, total: seed.fields.size()])
    }

    private Reply createIssue(Request request) {
        def body = json(request)
        Map given = body.fields ?: [:]
        def errors = [:]
        def project = projects.values().find { it.key == given.project?.key || it.id == given.project?.id }
        def type = seed.issueTypes.find { it.name == given.issuetype?.name || it.id == given.issuetype?.id }
        if (!project) {
            errors.project = 'valid project is required'
        }
        if (!type) {
            errors.issuetype = 'valid issue type is required'
        } else if (type.subtask && !given.parent) {
            errors.parent = 'Given parent work item does not belong to appropriate hierarchy.'
        }
        if (!given.summary) {
            errors.summary = 'You must specify a summary of the issue.'
        }
        if (errors) {
            throw error(400, null, errors)
        }
        def number = issueNumbers[project.key] = (issueNumbers[project.key] ?: 0) + 1
        def id = server.nextId()
        def issue = [id    : id, key: "${project.key}-$number".toString(),
                     fields: [project : [id: project.id, key: project.key, name: project.name], issuetype: type,
                              status  : seed.statuses.first(), priority: seed.priorities.find { it.name == 'Medium' },
                              reporter: userJson(user(seed.myself)), assignee: null, labels: [], components: [],
                              created : server.now(), updated: server.now(), resolution: null,
                              watches : [watchCount: 0], votes: [votes: 0]]]
        applyFields(issue, given.findAll { !(it.key in ['project', 'issuetype']) }, errors)
        applyUpdate(issue, body.update ?: [:], errors)
        if (errors) {
            throw error(400, null, errors)
        }
        issues[id] = issue
        storeComments(issue, body.update ?: [:])
        new Reply(201, [id: id, key: issue.key, self: self("issue/$id")])
    }

    private Reply getIssue(Request request, String idOrKey) {
        // The fields query parameter is ignored and all fields come back, whereas the tracker
        // returns only the fields requested.
        new Reply(200, issueJson(issue(idOrKey), ['*all'], request.query.expand ?: ''))
    }

    /**
     * A copy of the issue with the request's fields and update operations applied, or a 400 naming
     * every field that was refused.
     */
    private Map edited(Map issue, Map body) {
        def errors = [:]
        def changed = [id: issue.id, key: issue.key, fields: new LinkedHashMap(issue.fields)]
        applyFields(changed, body.fields ?: [:], errors)
        applyUpdate(changed, body.update ?: [:], errors)
        if (errors) {
            throw error(400, null, errors)
        }
        changed
    }

    private Reply updateIssue(Request request, String idOrKey) {
        def issue = issue(idOrKey)
        def body = json(request)
        def changed = edited(issue, body)
        changed.fields.updated = server.now()
        issue.fields = changed.fields
        storeComments(issue, body.update ?: [:])
        new Reply(204)
    }

    private Reply deleteIssue(Request request, String idOrKey) {
        def issue = issue(idOrKey)
        def subtasks = issues.values().findAll { it.fields.parentId == issue.id && it.fields.issuetype.subtask }
        if (subtasks && request.query.deleteSubtasks != 'true') {
            throw error(400, "The issue has subtasks, use the deleteSubtasks parameter to delete them too.")
        }
        ([issue] + subtasks).each { gone ->
            issues.remove(gone.id)
            links.values().removeIf { it.inward == gone.id || it.outward == gone.id }
            comments.values().removeIf { it.issueId == gone.id }
        }
        new Reply(204)
    }

    /**
     * Sets whole field values; names, ids and account ids are resolved against the store and the
     * seed, and what cannot be resolved is reported in errors.
     */
    private void applyFields(Map issue, Map given, Map errors) {
        def fields = issue.fields
        given.each { String key, value ->
            switch (key) {
                case 'summary':
                    value ? (fields.summary = value) : (errors.summary = 'You must specify a summary of the issue.')
                    break
                case 'priority':
                    fields.priority = seed.priorities.find { it.name == value?.name || it.id == value?.id } ?:
                            (errors.priority = "Priority name '${value?.name}' is not valid")
                    break
                case ['assignee', 'reporter']:
                    def accountId = value?.id ?: value?.accountId
                    def found = seed.users.find { it.accountId == accountId }
                    fields[key] = found ? userJson(found) : null
                    if (accountId && !found) {
                        errors[key] = "User '$accountId' does not exist."
                    }
                    break
                case 'components':
                    fields.components = value.collect { component(issue, it, errors) }
                    break
                case 'parent':
                    def parent = issues.values().find { it.key == value?.key || it.id == value?.id }
                    parent ? (fields.parentId = parent.id) : (errors.parent = "Could not find issue by id or key.")
                    break
                case 'resolution':
                    fields.resolution = value ? seed.resolutions.find { it.name == value.name || it.id == value.id } : null
                    break
                default:
                    // Only unknown customfield_ keys are refused, and any other unrecognised key
                    // is stored as given, whereas the tracker refuses a field it does not know or
                    // that is not on the screen.
                    if (key.startsWith('customfield_') && !seed.fields.any { it.key == key }) {
                        errors[key] = "Field '$key' cannot be set. It is not on the appropriate screen, or unknown."
                    }
                    fields[key] = value
            }
        }
    }

    private Map component(Map issue, Map reference, Map errors) {
        def found = components.values().find {
            it.projectId == issue.fields.project.id && (it.name == reference.name || it.id == reference.id)
        }
        found ? [id: found.id, name: found.name] : (errors.components = "Component '${reference.name ?: reference.id}' is not valid.")
    }

    /**
     * Runs add, remove and set operations on list fields. Comments are left to storeComments.
     */
    private void applyUpdate(Map issue, Map update, Map errors) {
        update.each { String key, List operations ->
            if (key == 'comment') {
                return
            }
            def values = (issue.fields[key] ?: []) as List
            operations.each { Map operation ->
                operation.each { verb, value ->
                    def items = (key == 'components' ? [value].flatten().collect { component(issue, it, errors) } : [value].flatten())
                    if (verb == 'add') {
                        values = values + items
                    } else if (verb == 'remove') {
                        values = values.findAll { current -> !items.any { same(current, it) } }
                    } else if (verb == 'set') {
                        values = items
                    } else {
                        errors[key] = "Operation '$verb' is not supported."
                    }
                }
            }
            issue.fields[key] = values
        }
    }

    /**
     * Adds the comments of an update, once the rest of the request was found valid.
     */
    private void storeComments(Map issue, Map update) {
        update.comment?.each { if (it.add) storeComment(issue, adfText(it.add.body)) }
    }

    private static boolean same(current, given) {
        current == given || (current instanceof Map && given instanceof Map &&
                ['id', 'name', 'value'].any { given[it] != null && current[it] == given[it] })
    }

    /**
     * The tracker's v2 JSON of an issue: rich text comes back as plain text, and parent,
     * sub-tasks, links and attachments are read from the store.
     */
    private Map issueJson(Map issue, List wanted, String expand) {
        def fields = issue.fields.findAll { it.key != 'parentId' }
        fields.description = adfText(fields.description)
        fields.environment = adfText(fields.environment)
        def parent = issues[issue.fields.parentId]
        fields.parent = parent ? reference(parent) : null
        fields.subtasks = issues.values().findAll { it.fields.parentId == issue.id }.collect { reference(it) }
        fields.issuelinks = links.values().findAll { it.inward == issue.id || it.outward == issue.id }.collect { link ->
            def type = seed.issueLinkTypes.find { it.name == link.type }
            link.inward == issue.id ? [id: link.id, type: type, outwardIssue: reference(issues[link.outward])]
                    : [id: link.id, type: type, inwardIssue: reference(issues[link.inward])]
        }
        fields.attachment = attachments.values().findAll { it.issueId == issue.id }.collect {
            [self   : self("attachment/${it.id}"), id: it.id, filename: it.filename, author: userJson(user(it.author)),
             created: it.created, size: it.bytes.length, mimeType: it.mimeType, content: self("attachment/content/${it.id}")]
        }
        if (!('*all' in wanted)) {
            fields = fields.findAll { it.key in wanted }
        }
        def json = [id: issue.id, key: issue.key, self: self("issue/${issue.id}"), fields: fields]
        if (expand.contains('names')) {
            json.names = seed.fields.collectEntries { [it.key, it.name] }
        }
        if (expand.contains('schema')) {
            json.schema = seed.fields.collectEntries { [it.key, it.schema] }
        }
        if (expand.contains('transitions')) {
            json.transitions = seed.transitions.collect {
                [id: it.id, name: it.name, isAvailable: issue.fields.status.name in it.from, to: seed.statuses.find { s -> s.name == it.to }]
            }
        }
        json
    }

    private Map reference(Map issue) {
        [id    : issue.id, key: issue.key, self: self("issue/${issue.id}"),
         fields: [summary: issue.fields.summary, status: issue.fields.status, priority: issue.fields.priority,
                  issuetype: issue.fields.issuetype]]
    }

    /**
     * The text of a rich-text document: its text nodes, paragraphs separated by a blank line.
     */
    private static String adfText(value) {
        if (!(value instanceof Map)) {
            return value as String
        }
        // Only the text of nodes directly inside top-level blocks survives. Marks such as bold or
        // links are dropped, and nested blocks such as list items give empty text, whereas the
        // tracker's v2 API returns rich text as wiki markup.
        value.content.collect { node -> node.content ? node.content.collect { it.text ?: '' }.join('') : (node.text ?: '') }.join('\n\n')
    }

    // --- comments, transitions, links -------------------------------------------------------

    private Map storeComment(Map issue, String body) {
        def id = server.nextId()
        comments[id] = [id: id, issueId: issue.id, body: body, author: seed.myself, created: server.now()]
    }

    private Map commentJson(Map comment) {
        def author = user(comment.author)
        // updated always equals created and jsdPublic is always true, whereas the tracker reports
        // a comment's latest edit and its actual visibility to service-desk customers.
        [self   : self("issue/${comment.issueId}/comment/${comment.id}"), id: comment.id, body: comment.body,
         author : [accountId: author.accountId, displayName: author.displayName],
         updateAuthor: [accountId: author.accountId, displayName: author.displayName],
         created: comment.created, updated: comment.created, jsdPublic: true]
    }

    private Reply addComment(Request request, String idOrKey) {
        def issue = issue(idOrKey)
        def body = json(request).body
        if (!body) {
            throw error(400, null, [comment: 'Comment body can not be empty!'])
        }
        new Reply(201, commentJson(storeComment(issue, adfText(body))))
    }

    private Reply listComments(Request request, String idOrKey) {
        def issue = issue(idOrKey)
        def all = comments.values().findAll { it.issueId == issue.id }.sort { it.id as long }
        if (request.query.orderBy == '-created') {
            all = all.reverse()
        }
        def page = server.slice(all, request, 50)
        new Reply(200, [comments: page.items.collect { commentJson(it) }, startAt: page.start, maxResults: page.limit, total: all.size()])
    }

    private Reply transition(Request request, String idOrKey) {
        def issue = issue(idOrKey)
        def body = json(request)
        // Transitions come from one seeded list shared by every issue and are allowed by status
        // name alone, with none of the per-project workflows, conditions or validators that the
        // tracker applies.
        def transition = seed.transitions.find { it.id == body.transition?.id as String }
        if (!transition || !(issue.fields.status.name in transition.from)) {
            throw error(400, null, [transition: "Transition id '${body.transition?.id}' is not valid for this issue."])
        }
        def changed = edited(issue, body)
        changed.fields.status = seed.statuses.find { it.name == transition.to }
        changed.fields.updated = server.now()
        issue.fields = changed.fields
        storeComments(issue, body.update ?: [:])
        new Reply(204)
    }

    private Reply createLink(Request request) {
        def body = json(request)
        def type = seed.issueLinkTypes.find { it.name == body.type?.name || it.id == body.type?.id }
        if (!type) {
            throw error(404, "No issue link type with name '${body.type?.name}' found.")
        }
        def inward = issue((body.inwardIssue?.key ?: body.inwardIssue?.id) as String)
        def outward = issue((body.outwardIssue?.key ?: body.outwardIssue?.id) as String)
        def id = server.nextId()
        links[id] = [id: id, type: type.name, inward: inward.id, outward: outward.id]
        new Reply(201)
    }

    // --- search -----------------------------------------------------------------------------

    private Reply search(Request request) {
        def body = json(request)
        def found = jql(body.jql as String)
        // The page token is the plain offset as text, whereas the tracker's token is opaque and
        // valid only as the value it returned.
        int start = (body.nextPageToken ?: '0') as int
        int limit = (body.maxResults ?: 50) as int
        def page = found.drop(start).take(limit)
        def expand = (body.expand ?: '') as String
        def json = [issues: page.collect { issueJson(it, (body.fields ?: ['*all']) as List, expand) }]
        if (start + limit < found.size()) {
            json.nextPageToken = (start + limit).toString()
        }
        if (expand.contains('names')) {
            json.names = seed.fields.collectEntries { [it.key, it.name] }
        }
        if (expand.contains('schema')) {
            json.schema = seed.fields.collectEntries { [it.key, it.schema] }
        }
        new Reply(200, json)
    }

    /**
     * Filters the stored issues with JQL made of field = value, != or ~ (contains) clauses joined
     * by AND. Known fields: project, key, issuekey, id, parent, issuetype, type, status, priority,
     * summary, labels, assignee, reporter, component.
     */
    private List<Map> jql(String query) {
        // Only clauses joined by AND, using =, != or ~, are read, with no OR, NOT, IN, ORDER BY or
        // functions other than currentUser(). Matching ignores case and ~ is a plain substring
        // test, whereas the tracker's ~ is a word-based text search.
        def tests = (query ?: '').trim().split(/(?i)\s+AND\s+/).findAll().collect { String clause ->
            def match = clause.trim() =~ /^(\w+)\s*(!=|=|~)\s*(?:"([^"]*)"|'([^']*)'|(\S+))$/
            if (!match.matches()) {
                throw error(400, "Error in the JQL Query: could not read '${clause.trim()}'.")
            }
            String field = match.group(1).toLowerCase()
            String operator = match.group(2)
            String value = (match.group(3) ?: match.group(4) ?: match.group(5)).toLowerCase()
            if (value == 'currentuser()') {
                value = seed.myself.toLowerCase()
            }
            Closure<List> values = jqlFields()[field]
            if (!values) {
                throw error(400, "Field '$field' does not exist or you do not have permission to view it.")
            }
            return { Map issue ->
                def actual = values(issue).findAll().collect { it.toString().toLowerCase() }
                operator == '=' ? value in actual : operator == '!=' ? !(value in actual) : actual.any { it.contains(value) }
            }
        }
        issues.values().findAll { issue -> tests.every { it(issue) } }.sort { it.id as long }
    }

    private Map<String, Closure<List>> jqlFields() {
        [project  : { Map i -> [i.fields.project.key, i.fields.project.id, i.fields.project.name] },
         key      : { Map i -> [i.key, i.id] },
         issuekey : { Map i -> [i.key, i.id] },
         id       : { Map i -> [i.id] },
         parent   : { Map i -> issues[i.fields.parentId]?.with { [it.key, it.id] } ?: [] },
         issuetype: { Map i -> [i.fields.issuetype.name, i.fields.issuetype.id] },
         type     : { Map i -> [i.fields.issuetype.name, i.fields.issuetype.id] },
         status   : { Map i -> [i.fields.status.name, i.fields.status.id] },
         priority : { Map i -> [i.fields.priority?.name, i.fields.priority?.id] },
         summary  : { Map i -> [i.fields.summary] },
         labels   : { Map i -> i.fields.labels ?: [] },
         assignee : { Map i -> [i.fields.assignee?.accountId] },
         reporter : { Map i -> [i.fields.reporter?.accountId] },
         component: { Map i -> i.fields.components*.name ?: [] }]
    }

    // --- entity properties ------------------------------------------------------------------

    private String owner(Request request, String entity, String id) {
        switch (entity) {
            case 'issue': return "issue:${issue(id).id}"
            case 'comment': return "comment:${(comments[id] ?: { throw error(404, "Comment $id does not exist.") }()).id}"
            case 'project': return "project:${project(id).id}"
            default: return "user:${user(request.query.accountId).accountId}"
        }
    }

    private Reply setProperty(Request request, String entity, String id, String key) {
        def owner = owner(request, entity, id)
        def value
        try {
            value = new JsonSlurper().parseText(request.text)
        } catch (Exception ignored) {
            throw error(400, 'The property value must be valid JSON.')
        }
        def existing = properties.computeIfAbsent(owner) { [:] }
        def status = existing.containsKey(key) ? 200 : 201
        existing[key] = value
        new Reply(status)
    }

    private Reply getProperty(Request request, String entity, String id, String key) {
        def stored = properties[owner(request, entity, id)] ?: [:]
        if (!stored.containsKey(key)) {
            throw error(404, "The property with key '$key' does not exist.")
        }
        new Reply(200, [key: key, value: stored[key]])
    }

    private Reply deleteProperty(Request request, String entity, String id, String key) {
        def stored = properties[owner(request, entity, id)] ?: [:]
        if (!stored.containsKey(key)) {
            throw error(404, "The property with key '$key' does not exist.")
        }
        stored.remove(key)
        new Reply(204)
    }

    private Reply propertyKeys(Request request, String entity, String id) {
        def stored = properties[owner(request, entity, id)] ?: [:]
        new Reply(200, [keys: stored.keySet().collect { [key: it] }])
    }
}
