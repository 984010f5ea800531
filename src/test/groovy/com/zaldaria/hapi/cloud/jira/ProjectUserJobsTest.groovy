/*
 * Drives the library's project, space, component, user and entity-property calls against the local
 * HTTP server that StandInTest starts once for the whole class, so all tests share one server and
 * see what the others stored. Each test works under its own project key, which keeps the results
 * independent of the order in which JUnit runs the tests. Most tests follow the same cycle: create
 * through a static factory, often with a closure that sets fields, then read back by key and by
 * id, then update through the returned object, then delete and expect the library's retrieval
 * exception. Users and groups are only read, so the account ids and names asserted here must match
 * the server's seed data.
 */
package com.zaldaria.hapi.cloud.jira

import com.zaldaria.hapi.cloud.jira.components.Components
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.spaces.Spaces
import com.zaldaria.hapi.cloud.jira.users.Users
import com.zaldaria.hapi.jira.exceptions.components.ComponentRetrievalException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import com.zaldaria.hapi.jira.exceptions.schemas.SchemeRetrievalException
import com.zaldaria.hapi.jira.exceptions.users.InvalidProjectAssigneeTypeException
import com.zaldaria.hapi.jira.exceptions.users.UserRetrievalException
import com.atlassian.jira.rest.clientv2.model.Project
import org.junit.jupiter.api.Test
import standin.StandInTest

import java.time.LocalDate

import static org.junit.jupiter.api.Assertions.assertThrows

class ProjectUserJobsTest extends StandInTest {

    /**
     * Account ids of two users the server knows: MIA is the account the server answers as the
     * logged-in user, and EMMA is another member of the developers group.
     */
    static final String MIA = '5b10a2844c20165700ede21g'
    static final String EMMA = '5b10ac8d82e05b22cc7d4ef5'
    @Test
    void projectIsCreatedReadListedUpdatedAndDeleted() {
        // defaultAssignee is given in lower case as 'project_lead' and is read back below as the
        // PROJECT_LEAD assignee type.
        def project = Projects.create('PRJ', 'Project') { leadAccountId = EMMA; defaultAssignee = 'project_lead' }
        assert Projects.getByKey('PRJ').lead.displayName == 'Emma Richards'
        assert Projects.getById(project.id as Long).assigneeType == Project.AssigneeTypeEnum.PROJECT_LEAD
        assert Projects.allProjects.collect { it.key }.contains('PRJ')
        def updated = project.update { description = 'Changed'; projectCategory = 'Customers' }
        assert updated.description == 'Changed'
        assert updated.projectCategory.name == 'Customers'
        project.delete()
        assertThrows(ProjectRetrievalException) { Projects.getByKey('PRJ') }
    }

    @Test
    void projectSettingsWithUnknownValuesAreRefused() {
        // 'lead' is not an accepted default-assignee name, so creation is refused and the message
        // quotes the rejected value.
        def error = assertThrows(InvalidProjectAssigneeTypeException) { Projects.create('BAD', 'Bad') { defaultAssignee = 'lead' } }
        assert error.message.contains("'lead'")
        assertThrows(SchemeRetrievalException) { Projects.create('BAD', 'Bad') { permissionScheme = 'Missing' } }
    }

    @Test
    void notificationSchemeIsFoundOnALaterPage() {
        (1..60).each { server.seed.notificationSchemes << [id: 20000 + it, name: "Scheme $it"] }
        // With 60 extra schemes, 'Scheme 60' lies past the first 50, which is the server's default
        // page size, so creation succeeds only if the scheme lookup follows the paging.
        assert Projects.create('NTF', 'Notified') { notificationScheme = 'Scheme 60' }.key == 'NTF'
    }

    @Test
    void spaceIsCreatedReadAndListed() {
        def space = Spaces.create('SPC', 'Space')
        assert Spaces.getByKey('SPC').name == 'Space'
        assert Spaces.getById(space.id as Long).key == 'SPC'
        assert Spaces.allSpaces.collect { it.key }.contains('SPC')
    }

    @Test
    void componentIsCreatedReadUpdatedAndDeleted() {
        def project = Projects.create('CMP', 'Components')
        def component = project.createComponent('Backend') { description = 'Server side' }
        def read = Components.getById(component.id)
        assert read.name == 'Backend'
        assert read.projectKey == 'CMP'
        assert read.update { name = 'Server' }.name == 'Server'
        // The rename also shows through a fresh read of the project, whose component list comes
        // from the server.
        assert Projects.getByKey('CMP').components*.name == ['Server']
        read.delete()
        assertThrows(ComponentRetrievalException) { Components.getById(component.id) }
    }

    @Test
    void usersAreReadByAccountIdKeyAndAsTheLoggedInUser() {
        assert Users.loggedInUser.accountId == MIA
        assert Users.loggedInUser.applicationRoles*.name == ['Jira Software']
        assert Users.getByAccountId(EMMA).emailAddress == 'emma@example.com'
        assert Users.getByKey(EMMA).displayName == 'Emma Richards'
        assertThrows(UserRetrievalException) { Users.getByAccountId('nobody') }
    }

    @Test
    void groupsOfTheUserListTheirMembers() {
        def groups = Users.getByAccountId(EMMA).groups
        assert groups*.name == ['developers']
        // Members come back in the server's user order, so Mia is listed before Emma.
        assert groups[0].members*.displayName == ['Mia Krystof', 'Emma Richards']
        assert groups[0].contains(EMMA)
        assert !Users.loggedInUser.groups.find { it.name == 'site-admins' }.contains(EMMA)
    }

    @Test
    void entityPropertiesAreSetReadAndDeletedOnEachEntity() {
        def project = Projects.create('ENT', 'Entities')
        def issue = Issues.create('ENT', 'Task') { summary = 'Has properties' }
        def comment = issue.addComment('Has properties too')
        // The server keeps a separate property store for each of the four entity kinds, so the
        // same keys can be written to each in turn without clashing.
        [issue, project, Users.loggedInUser, comment].each { entity ->
            def properties = entity.entityProperties
            properties.setLong('count', 3L)
            properties.setLocalDate('due', LocalDate.of(2026, 12, 24))
            properties.setBoolean('done', true)
            assert properties.getLong('count') == 3L
            assert properties.getLocalDate('due') == LocalDate.of(2026, 12, 24)
            assert properties.getBoolean('done')
            // The keys are sorted first, so the check does not depend on the order in which the
            // server lists them.
            assert properties.keys.sort() == ['count', 'done', 'due']
            properties.delete('count')
            assert !properties.propertyExists('count')
        }
    }
}
