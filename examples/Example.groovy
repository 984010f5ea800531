/*
 * Runs each job of the library once against the stand-in REST server from stubs/ and prints what
 * the library returns. Run with: mvn -B -q compile exec:java
 */
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.templates.Templates
import standin.StandInServer

def server = StandInServer.start()
try {
    // Wiki side: spaces
    def space = Spaces.create('Handbook', 'HB') {}
    println "space created: ${space.key} ${space.name} (${space.id})"
    println "space by id: ${Spaces.getById(space.id).name}, by key: ${Spaces.getByKey('HB').id}"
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
    page = page.update { title = 'Welcome aboard'; body = '<p>Hello</p>' }
    println "page updated: ${page.title} version ${page.version?.number}"
    println "pages found: ${Pages.search('type = page AND space = HB').collect { it.title }}"
    println "all pages of space: ${space.getAllPages { }.collect { it.title }}"
    Spaces.create('Archive', 'AR') {}
    page.moveToSpace('AR')
    println "page moved to: ${Pages.getById(page.id).space.key}"
    page.delete()
    Pages.create('HB', 'Scratch')
    space.deleteAllPages()
    println "pages left in HB: ${space.getAllPages { }.size()}"

    // Wiki side: templates
    println "blueprint templates: ${Templates.blueprintTemplates.collect { it.name }}"
} finally {
    server.stop()
}
