package com.zaldaria.hapi.cloud.confluence

import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.pages.Pages
import com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.templates.Templates
import com.zaldaria.hapi.utils.MappingUtils
import org.junit.jupiter.api.Test
import standin.StandInTest

import static org.junit.jupiter.api.Assertions.assertThrows

class WikiJobsTest extends StandInTest {

    @Test
    void pageIsCreatedAndReadWithAClosure() {
        def space = Spaces.create('Create', 'CR') {}
        def page = Pages.create('CR', 'Plan') { bodyFormat = 'storage' }
        def read = Pages.getById(page.id) { bodyFormat = 'storage' }
        assert read.title == 'Plan'
        assert read.spaceId == space.id as String
        // A page created with no parent lands under the space homepage; both ids are compared as
        // strings.
        assert read.parentId == space.homepageId as String
    }

    @Test
    void pageUpdateRaisesTheVersion() {
        Spaces.create('Update', 'UP') {}
        def page = Pages.create('UP', 'Draft')
        def updated = page.update { title = 'Final'; body = '<p>Done</p>' }
        assert updated.title == 'Final'
        // Each update raises the version number by exactly one, for example 1 to 2.
        assert updated.version.number == page.version.number + 1
        assert Pages.getById(page.id).title == 'Final'
    }

    @Test
    void pageMovesUnderTheOtherSpacesHomepage() {
        Spaces.create('From', 'FR') {}
        def target = Spaces.create('To', 'TO') {}
        def page = Pages.create('FR', 'Travelling')
        page.moveToSpace('TO')
        def moved = Pages.getById(page.id)
        assert moved.space.key == 'TO'
        // Moving also re-parents the page under the target space's homepage.
        assert moved.parentId == target.homepageId as String
    }

    @Test
    void commentIsAddedToThePage() {
        Spaces.create('Comments', 'CO') {}
        def page = Pages.create('CO', 'Review')
        def comment = page.addComment('<p>Fine</p>')
        // The comment is a separate content item whose title contains the page title.
        assert comment.id != page.id
        assert comment.title.contains('Review')
    }

    @Test
    void deletedPageCanNoLongerBeRead() {
        Spaces.create('Delete', 'DE') {}
        def page = Pages.create('DE', 'Old')
        page.delete()
        def error = assertThrows(PageException) { Pages.getById(page.id) }
        // A deleted page surfaces as PageException, not as null.
        assert error.message.contains('Could not find a page')
    }

    @Test
    void pagesAreFoundByCql() {
        Spaces.create('Search', 'SE') {}
        Pages.create('SE', 'Alpha')
        Pages.create('SE', 'Beta')
        // Three titles, because the space homepage "Search Home" also matches the CQL; sorting
        // keeps the check independent of result order.
        assert Pages.search('type = page AND space = SE').collect { it.title }.sort() == ['Alpha', 'Beta', 'Search Home']
        assert Pages.search('type = page AND space = SE AND title = Beta').collect { it.title } == ['Beta']
        // A bare word is not valid CQL. The error surfaces once hasNext runs, so the search is
        // lazy until the iterator is first used.
        assertThrows(PageException) { Pages.search('title').hasNext() }
    }

    @Test
    void labelsAreAddedOnceEach() {
        Spaces.create('Labels', 'LA') {}
        def page = Pages.create('LA', 'Tagged')
        page.addLabels('one', 'two')
        page.addLabels('two')
        // Adding "two" again leaves a single copy, and the first-added order is kept.
        assert page.labels as List == ['one', 'two']
    }

    @Test
    void attachmentsOfThePageAreListed() {
        Spaces.create('Files', 'FI') {}
        def page = Pages.create('FI', 'With files')
        server.wiki.attach(page.id as String, 'a.txt', 'text/plain', 'a'.bytes)
        server.wiki.attach(page.id as String, 'b.txt', 'text/plain', 'bb'.bytes)
        assert page.attachments.collect { it.title } == ['a.txt', 'b.txt']
    }

    @Test
    void spaceIsReadByIdAndByKey() {
        def space = Spaces.create('Lookup', 'LO') {}
        assert Spaces.getById(space.id).key == 'LO'
        assert Spaces.getByKey('LO').id == space.id
        // An unknown key raises SpaceException instead of returning null.
        assertThrows(SpaceException) { Spaces.getByKey('NOPE') }
    }

    @Test
    void spaceUpdateKeepsWhatIsNotChanged() {
        def space = Spaces.create('Before', 'BE') {}
        def updated = space.update { name = 'After' }
        assert updated.name == 'After'
        // Only the name was set in the closure; the key survives the update.
        assert updated.key == 'BE'
        assert Spaces.getByKey('BE').name == 'After'
    }

    @Test
    void spacePermissionsAreListed() {
        def space = Spaces.create('Rights', 'RI') {}
        assert space.permissions.collect { it.operation.key } == ['read', 'create', 'administer']
    }

    @Test
    void allPagesAreReadAcrossResultPages() {
        def space = Spaces.create('Many', 'MA') {}
        (1..30).each { Pages.create('MA', "Page $it") }
        def titles = space.getAllPages {}.collect { it.title }
        // 30 created pages plus the homepage give 31, which takes more than one result page to
        // read.
        assert titles.size() == 31
        assert titles.containsAll(['Many Home', 'Page 1', 'Page 30'])
    }

    @Test
    void deleteAllPagesKeepsTheHomepage() {
        def space = Spaces.create('Clean', 'CL') {}
        Pages.create('CL', 'One')
        Pages.create('CL', 'Two')
        space.deleteAllPages()
        // The homepage alone survives deleteAllPages.
        assert space.getAllPages {}.collect { it.id } == [space.homepageId]
    }

    @Test
    void spaceWithoutHomepageHasNoHomepageIdAndLosesEveryPage() {
        def space = Spaces.create('Homeless', 'HL') {}
        Pages.create('HL', 'Loose')
        // A space mapped from only an id and a key has no homepageId, so deleteAllPages has no
        // page to spare and removes the homepage too.
        def homeless = MappingUtils.objectMapper.convertValue([id: space.id as String, key: 'HL'], SpaceImpl)
        assert homeless.homepageId == null
        homeless.deleteAllPages()
        assert !space.getAllPages {}.hasNext()
    }

    @Test
    void pagesOfADeletedSpaceRaiseSpaceException() {
        def space = Spaces.create('Gone', 'GO') {}
        space.delete()
        // The deleted space is noticed only when the iterator is first advanced.
        assertThrows(SpaceException) { space.getAllPages {}.hasNext() }
    }

    @Test
    void spacesAreFoundByCql() {
        Spaces.create('Found', 'FO') {}
        Spaces.create('Other', 'OT') {}
        assert Spaces.search('type = space AND space = FO').collect { it.key } == ['FO']
    }

    @Test
    void blueprintTemplatesAreListed() {
        assert Templates.blueprintTemplates.collect { it.name } == ['Meeting notes', 'Decision', 'How-to article']
    }
}
