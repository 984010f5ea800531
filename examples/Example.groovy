/*
 * Runs each job of the library once against the stand-in REST server from stubs/ and prints what
 * the library returns. Run with: mvn -B -q compile exec:java
 */
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.templates.Templates
import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.analytics.CloudTracked
import com.zaldaria.hapi.cloud.jira.components.Components
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.cloud.jira.workitems.WorkItems
import standin.StandInServer

@CloudTracked
class Greeter {
    String greet(String name) { "Hello, $name" }
}

// Must run before any library call, since only calls made after setUp are counted.
CloudMetricsCollector.setUp()

def server = StandInServer.start()
try {
    // Wiki side: spaces
    def space = Spaces.create('Handbook', 'HB') {}
    println "space created: ${space.key} ${space.name} (${space.id})"
    println "space by id: ${Spaces.getById(space.id).name}, by key: ${Spaces.getByKey('HB').id}"
    // update returns a new space object, so it is reassigned for the lines that follow.
    space = space.update { name = 'Team handbook' }
    println "space updated: ${space.name}"
    println "space permissions: ${space.permissions.collect { "${it.principal?.type}:${it.operation?.key}" }}"
    println "spaces found: ${Spaces.search('type = space AND space = HB').collect { it.key }}"

    // Wiki side: pages
    def page = Pages.create('HB', 'Welcome') { bodyFormat = 'storage' }
    println "page created: ${page.title} (${page.id}) in space ${page.spaceId}"
    page.addLabels('onboarding', 'team')
    println "page labels: ${page.labels}"
    def comment = page.addComment('<p>Looks good</p>')
    println "comment added: ${comment.id}"
    server.wiki.attach(page.id as String, 'notes.txt', 'text/plain', 'first notes'.bytes)
    println "page attachments: ${page.attachments.collect { it.title }}"
    page = Pages.getById(page.id) { bodyFormat = 'storage' }
    println "page read: ${page.title} version ${page.version?.number}"
    // Each update raises the version number by one; the print shows the new number.
    page = page.update { title = 'Welcome aboard'; body = '<p>Hello</p>' }
    println "page updated: ${page.title} version ${page.version?.number}"
    println "pages found: ${Pages.search('type = page AND space = HB').collect { it.title }}"
    // getAllPages reads across result pages and includes the space homepage.
    println "all pages of space: ${space.getAllPages { }.collect { it.title }}"
    // The target space must exist before moveToSpace can use its key.
    Spaces.create('Archive', 'AR') {}
    page.moveToSpace('AR')
    // Read again by id, since the move re-parents the page under the homepage of AR.
    println "page moved to: ${Pages.getById(page.id).space.key}"
    page.delete()
    Pages.create('HB', 'Scratch')
    // deleteAllPages keeps the homepage, so the count below prints 1.
    space.deleteAllPages()
    println "pages left in HB: ${space.getAllPages { }.size()}"

    // Wiki side: templates
    println "blueprint templates: ${Templates.blueprintTemplates.collect { it.name }}"

    // Issue side: projects, spaces and components
    def project = Projects.create('SHOP', 'Web shop') { leadAccountId = Users.loggedInUser.accountId }
    // The lead set from the logged-in account id comes back as a user with a display name.
    println "project created: ${project.key} ${project.name} (${project.id}), lead ${project.lead?.displayName}"
    // getById takes a Long, hence the coercion of the id.
    println "project by key: ${Projects.getByKey('SHOP').name}, by id: ${Projects.getById(project.id as Long).key}"
    project = project.update { description = 'Orders and payments' }
    println "project updated: ${project.description}"
    // Fully qualified because the wiki Spaces is imported under the same simple name. This create
    // makes OPS as a project, which is what lets WorkItems use OPS later.
    def issueSpace = com.zaldaria.hapi.cloud.jira.spaces.Spaces.create('OPS', 'Operations')
    println "space created: ${issueSpace.key}, by key: ${com.zaldaria.hapi.cloud.jira.spaces.Spaces.getByKey('OPS').name}"
    // OPS appears here beside SHOP, since the issue-side space is a project.
    println "all projects: ${Projects.allProjects.collect { it.key }}"
    def component = Components.create('SHOP', 'Checkout') { description = 'Cart and payment' }
    println "component created: ${component.name} (${component.id}) in ${component.projectKey}"
    // Read back by id before update, then reassigned to the updated object.
    component = Components.getById(component.id).update { name = 'Checkout flow' }
    println "component updated: ${component.name}"
    def backend = project.createComponent('Backend') {}
    // Read again by key, so the list shows Backend beside the renamed component.
    println "project components: ${Projects.getByKey('SHOP').components.collect { it.name }}"
    backend.delete()

    // Issue side: users and groups
    def me = Users.loggedInUser
    println "logged in: ${me.displayName}, groups ${me.groups.collect { it.name }}"
    println "user by account id: ${Users.getByAccountId(me.accountId).emailAddress}, by key: ${Users.getByKey(me.accountId).displayName}"
    // Takes the first group of the logged-in user and lists its members.
    println "members of ${me.groups[0].name}: ${me.groups[0].members.collect { it.displayName }}"

    // Issue side: issues
    def issue = Issues.create('SHOP', 'Task') { summary = 'Add a coupon field'; labels = ['checkout'] as String[] }
    // A new issue starts in status To Do.
    println "issue created: ${issue.key} ${issue.summary} ${issue.status?.name}"
    // Created only to be the target of the link below.
    def blocker = Issues.create('SHOP', 'Task') { summary = 'Price rules' }
    println "issue by key: ${Issues.getByKey(issue.key).summary}"
    issue = issue.update { description = 'Customers enter a code at checkout' }
    println "issue updated: ${issue.description}"
    println "comment added: ${issue.addComment('Agreed with the team').body}"
    // transition returns the moved issue, now In Progress.
    issue = issue.transition('Start')
    println "issue transitioned: ${issue.status.name}"
    issue.link('blocks', blocker.key)
    // Links made above are seen only after a refresh reloads the issue.
    issue = issue.refresh()
    println "issue links: ${issue.links.collect { it.type.outward + ' ' + it.outwardIssue?.key }}"
    issue.unlink('blocks', blocker.key)
    // Refreshed again after unlinking, so the size reflects the removal.
    println "links after unlink: ${issue.refresh().links.size()}"
    def subTask = issue.createSubTask('Sub-task') { summary = 'Validate codes' }
    println "sub-task created: ${subTask.key}, parent ${subTask.parentObject.key}"
    server.tracker.attach(issue.key, 'coupon.png', 'image/png', [1, 2, 3] as byte[])
    println "issue attachments: ${issue.refresh().attachments.collect { it.filename }}"
    println "issues found: ${Issues.search('project = SHOP AND issuetype = Task').collect { it.key }}"
    println "issue count: ${Issues.count('project = SHOP')}"
    // The property is stored on the issue and read back through the same entityProperties.
    issue.entityProperties.setString('review', 'pending')
    println "issue property: ${issue.entityProperties.getString('review')}, keys ${issue.entityProperties.keys}"
    issue.entityProperties.delete('review')
    // Inverted, so it prints true once the key is gone.
    println "issue property deleted: ${!issue.entityProperties.propertyExists('review')}"

    // Issue side: work items
    def workItem = WorkItems.create('OPS', 'Task') { summary = 'Rotate keys' }
    // OPS exists because the issue-side space created it as a project.
    println "work item created: ${workItem.key}, by key: ${WorkItems.getByKey(workItem.key).summary}"
    println "work items found: ${WorkItems.search('project = OPS').collect { it.key }}, count ${WorkItems.count('project = OPS')}"

    // Removed before its project, then the project itself; the final print lists only the projects
    // left.
    component.delete()
    project.delete()
    println "project deleted: ${Projects.allProjects.collect { it.key }}"

    // Usage metrics, also of a class of this script marked @CloudTracked
    new Greeter().greet('metrics')
    // Hands back the counts and ends collection, so a later call returns null.
    def metrics = CloudMetricsCollector.getAndResetMetrics()
    println "metrics: ${metrics.size()} methods counted"
    // Keys print as "class:method"; the pattern keeps Greeter and the facade classes, for example
    // "com.zaldaria.hapi.cloud.confluence.spaces.Spaces:create", and sorting makes the output
    // order stable.
    metrics.findAll { entity, count -> entity.toString() =~ /^(Greeter|.*\.(Pages|Spaces|Issues|WorkItems|Projects|Components|Users)):/ }
            .sort { it.key.toString() }.each { entity, count -> println "metric: $entity = $count" }
} finally {
    // Runs even when a step throws, so the server never outlives the script.
    server.stop()
}
