package com.zaldaria.hapi.cloud.jira

import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.projects.Projects
import com.zaldaria.hapi.cloud.jira.workitems.WorkItems
import com.zaldaria.hapi.jira.exceptions.issues.IssueCreationException
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.IssueTransitionValidationException
import com.zaldaria.hapi.jira.exceptions.issues.LinkCreationValidationException
import com.zaldaria.hapi.jira.exceptions.issues.LinkDeletionValidationException
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.StandInTest

import java.time.LocalDate

import static org.junit.jupiter.api.Assertions.assertThrows

class IssueJobsTest extends StandInTest {

    /**
     * Static and run once, so the project keys exist for every test; creating them per test would
     * repeat the same keys.
     */
    @BeforeAll
    static void start() {
        Projects.create('APP', 'App')
        Projects.create('OPS', 'Operations')
    }

    @Test
    void issueIsCreatedAndReadByKey() {
        def created = Issues.create('APP', 'Task') { summary = 'Create me'; labels = ['new'] as String[] }
        def read = Issues.getByKey(created.key)
        assert read.summary == 'Create me'
        assert read.issueType.name == 'Task'
        assert read.labels*.toString() == ['new']
        assert read.status.name == 'To Do'
    }

    @Test
    void issueCreationWithoutSummaryIsRefused() {
        // An empty closure sets no summary, and the refusal names the missing field.
        def error = assertThrows(IssueCreationException) { Issues.create('APP', 'Task') {} }
        assert error.message.contains('summary')
    }

    @Test
    void missingIssueRaisesRetrievalException() {
        // The field read sits inside the block, so the test holds whether the failure comes at
        // lookup or at the first read.
        assertThrows(IssueRetrievalException) { Issues.getByKey('APP-999').summary }
    }

    @Test
    void issuesAreSearchedAndCountedByJql() {
        def story = Issues.create('APP', 'Story') { summary = 'Found' }
        Issues.create('APP', 'Task') { summary = 'Not found' }
        assert Issues.search('project = APP AND issuetype = Story').collect { it.key } == [story.key]
        // Only this test creates Stories in the shared APP project, so both the search and the
        // count see exactly one.
        assert Issues.count('project = APP AND issuetype = Story') == 1
    }

    @Test
    void searchPreviewNamesTenKeysAndTheRest() {
        Projects.create('MANY', 'Many')
        (1..12).each { n -> Issues.create('MANY', 'Task') { summary = "Issue $n" } }
        // With 12 issues the preview names MANY-1 to MANY-10 and ends "and 2 more".
        assert Issues.search('project = MANY').toString() ==
                "[${(1..10).collect { "MANY-$it" }.join(', ')} and 2 more]"
    }

    @Test
    void updateChangesOnlyTheGivenFields() {
        def issue = Issues.create('APP', 'Task') { summary = 'Before'; description = 'Kept'; labels = ['old'] as String[] }
        // The labels closure adds to the existing labels instead of replacing them, and fields
        // left out stay as they were.
        def updated = issue.update { summary = 'After'; priority = 'High'; dueDate = LocalDate.of(2027, 1, 2); labels = { add 'new' } }
        assert updated.summary == 'After'
        assert updated.priority.name == 'High'
        assert updated.dueDate.toLocalDateTime().toLocalDate() == LocalDate.of(2027, 1, 2)
        assert updated.labels*.toString() == ['old', 'new']
        // The description was not set in the update closure, so it keeps its created value.
        assert updated.description == 'Kept'
    }

    @Test
    void deletedIssueTakesItsSubTasksAlong() {
        def parent = Issues.create('APP', 'Task') { summary = 'Going' }
        def subTask = parent.createSubTask('Sub-task') { summary = 'Going too' }
        parent.delete()
        // Deleting the parent removes its sub-task too, which then cannot be read.
        assertThrows(IssueRetrievalException) { Issues.getByKey(subTask.key).summary }
    }

    @Test
    void commentIsAddedAndListed() {
        def issue = Issues.create('APP', 'Task') { summary = 'Discuss' }
        // An issue without comments gives null for both, not an exception.
        assert issue.lastComment == null && issue.firstComment == null
        issue.addComment('First')
        issue.addComment('Second')
        assert issue.lastComment.body == 'Second'
        // Oldest first, in the order the comments were added.
        assert issue.allCommentsFromOldest*.body == ['First', 'Second']
    }

    @Test
    void transitionMovesTheStatusAndRefusesAnUnavailableOne() {
        def issue = Issues.create('APP', 'Task') { summary = 'Work' }
        assert issue.transition('Start').status.name == 'In Progress'
        def error = assertThrows(IssueTransitionValidationException) { Issues.getByKey(issue.key).transition('Nope') }
        // After Start the issue offers Finish, and the refusal message lists it.
        assert error.message.contains("'Finish'")
    }

    @Test
    void linkAndUnlinkByThePhraseOfTheLinkType() {
        def blocker = Issues.create('APP', 'Task') { summary = 'Blocker' }
        def blocked = Issues.create('APP', 'Task') { summary = 'Blocked' }
        blocker.link('blocks', blocked.key)
        // One link shows outward on the blocker and inward on the blocked issue; refresh reloads
        // both sides.
        assert blocker.refresh().outwardLinks*.outwardIssue*.key == [blocked.key]
        assert blocked.refresh().inwardLinks*.inwardIssue*.key == [blocker.key]
        // The blocked side removes the same link by its inward phrase.
        blocked.refresh().unlink('is blocked by', blocker.key)
        assert blocker.refresh().links.empty
        // A phrase matching no link type is refused at creation.
        assertThrows(LinkCreationValidationException) { blocker.link('owns', blocked.key) }
        // The link is already gone, so unlinking it again is refused.
        assertThrows(LinkDeletionValidationException) { blocker.refresh().unlink('blocks', blocked.key) }
    }

    @Test
    void subTaskIsCreatedUnderItsParent() {
        def parent = Issues.create('APP', 'Task') { summary = 'Parent' }
        def subTask = parent.createSubTask('Sub-task') { summary = 'Child' }
        assert subTask.subTask
        assert subTask.parentObject.key == parent.key
        // The refreshed parent lists the new sub-task as its only child.
        assert parent.refresh().subtasks*.key == [subTask.key]
    }

    @Test
    void attachmentsAreListedAndDownloaded() {
        def issue = Issues.create('APP', 'Task') { summary = 'With file' }
        server.tracker.attach(issue.key, 'log.txt', 'text/plain', 'log line'.bytes)
        def attachments = issue.refresh().attachments
        assert attachments*.filename == ['log.txt']
        assert new String(attachments[0].content) == 'log line'
        assert attachments[0].downloadUrl.endsWith("/rest/api/2/attachment/content/${attachments[0].id}")
        // Content comes back as the uploaded bytes, and a text file is not flagged as an image.
        assert !attachments[0].image
    }

    @Test
    void workItemIsCreatedReadSearchedAndCounted() {
        def item = WorkItems.create('OPS', 'Task') { summary = 'Rotate keys' }
        assert WorkItems.getByKey(item.key).summary == 'Rotate keys'
        assert WorkItems.getByKey(item.key).workType.name == 'Task'
        assert WorkItems.search('project = OPS').collect { it.key } == [item.key]
        // OPS is otherwise untouched by these tests, so the search and count see only this item.
        assert WorkItems.count('project = OPS') == 1
    }
}
