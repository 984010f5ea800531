/*
 * Collects pending changes to a Jira Cloud issue as request payload maps that subclasses build on.
 * Plain setters write whole replacement values into the fields map. Closure-based setters run an
 * updater builder and store what it returns in the update map. Custom-field setters cannot resolve
 * a field key straight away, so they queue closures. runDeferredOperations later looks each field
 * up through the subclass's getMetaDatas and turns the values into the shape its schema type
 * needs, so custom-field values appear in the maps only after that call.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.utils.WikiToAdfConverter
import com.zaldaria.hapi.jira.exceptions.issues.DuplicateCustomFieldException
import com.zaldaria.hapi.jira.exceptions.issues.NoSuchCustomFieldInContextException
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.IssueDelegate

import java.time.LocalDate

/**
 * Base issue delegate that collects field values and updates for an issue
 */
abstract class AbstractIssuesDelegate<T,V> implements IssueDelegate {
  /**
   * Whole-value assignments keyed by Jira field key. This class never assigns it, so a subclass
   * must supply the map before any setter runs.
   */
  protected Map fields

  /**
   * Holds the results of the updater closures (components, versions, labels, fixVersions and
   * closure-set custom fields). Like fields, it must be supplied by a subclass.
   */
  protected Map update
  /**
   * Queued custom-field work, run in insertion order by runDeferredOperations. A later entry for
   * the same field overwrites an earlier one.
   */
  protected List<Closure> deferredFieldOperations = []
  /**
   * The issue as it stood before changes; setLabels reads its labels to seed the label updater.
   */
  final protected Issue originalIssue

  AbstractIssuesDelegate(Issue originalIssue) {
    this.originalIssue = originalIssue
  }

  @Override
  void setSummary(String summary) {
    // Each public setter records its class and method name with the metrics collector before
    // changing any map.
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setSummary')
    fields.summary = summary
  }

  @Override
  void setPriority(String priority) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setPriority')
    fields.priority = [name: priority]
  }

  @Override
  void setDescription(String description) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDescription')
    // Wiki markup is converted to an ADF document; the Map overload below stores an already built
    // document unchanged.
    fields.description = WikiToAdfConverter.convertWikiToAdf(description)
  }

  void setDescription(Map description) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDescription')
    fields.description = description
  }

  void setResolution(String resolution) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setResolution')
    // a null resolution is sent as an empty string
    fields.resolution = resolution != null ? [name: resolution] : ''
  }

  @Override
  void setEnvironment(String environment) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setEnvironment')
    fields.environment = WikiToAdfConverter.convertWikiToAdf(environment)
  }

  void setEnvironment(Map environment) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setEnvironment')
    fields.environment = environment
  }

  @Override
  void setComponents(String... components) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setComponents')
    // Each name becomes its own object, so "UI", "API" gives [[name: 'UI'], [name: 'API']], which
    // replaces the whole component list.
    fields.components = components.collect { [name: it] }
  }

  @Override
  void setComponents(@DelegatesTo(MultiOptionNameUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setComponents')
    // The updater builds operations rather than a replacement list, so its result goes to update
    // instead of fields.
    def delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
    update.components = delegate.get()
  }

  @Override
  void setAffectedVersions(String... versionNames) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAffectedVersions')
    fields.versions = versionNames.collect { [name: it] }
  }

  @Override
  void setAffectedVersions(@DelegatesTo(MultiOptionNameUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAffectedVersions')
    def delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
    update.versions = delegate.get()
  }

  void setAssignee(User user) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAssignee')
    fields.assignee = [id: user.accountId]
  }

  @Override
  void setAssignee(String accountId) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setAssignee')
    fields.assignee = [id: accountId]
  }

  void setDueDate(LocalDate date) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDueDate')
    // LocalDate is written as ISO year-month-day text, the same form the String overload passes
    // through unchanged.
    fields.duedate = date.format('yyyy-MM-dd')
  }

  @Override
  void setDueDate(String date) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setDueDate')
    fields.duedate = date
  }

  @Override
  void setOriginalEstimate(String estimate) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setOriginalEstimate')
    // Merges into any existing timetracking map, so calling setOriginalEstimate and then
    // setRemainingEstimate keeps both keys.
    def timetracking = (fields.timetracking as Map) ?: [:]
    timetracking['originalEstimate'] = estimate
    fields.timetracking = timetracking
  }

  @Override
  void setRemainingEstimate(String remainingEstimate) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setRemainingEstimate')
    def timetracking = (fields.timetracking as Map) ?: [:]
    timetracking['remainingEstimate'] = remainingEstimate
    fields.timetracking = timetracking
  }

  @Override
  void setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setOriginalAndRemainingEstimate')
    // Replaces the whole timetracking map, dropping any estimate set earlier.
    fields.timetracking = [originalEstimate: originalEstimate, remainingEstimate: remainingEstimate]
  }

  void setParent(String parentKey) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setParent')
    fields.parent = [key: parentKey]
  }

  @Override
  void setLabels(String... labels) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setLabels')
    fields.labels = labels
  }

  @Override
  void setLabels(@DelegatesTo(MultiStringLabelUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setLabels')
    // The label updater starts from the issue's current label strings, so its operations can build
    // on labels already present.
    def delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiStringLabelUpdater(originalIssue.labels*.label))
    update.labels = delegate.get()
  }

  @Override
  void setFixVersions(String... versionNames) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
    fields.fixVersions = versionNames.collect { [name: it] }
  }

  @Override
  void setFixVersions(@DelegatesTo(MultiOptionNameUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
    def delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionNameUpdater())
    update.fixVersions = delegate.get()
  }

  @Override
  void setFixVersions(Long... ids) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setFixVersions')
    // Ids are sent as strings: 10001L becomes [id: '10001'].
    fields.fixVersions = ids.collect { [id: it.toString()] }
  }

  @Override
  void setCustomFieldValue(String customFieldName, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    // The closure captures the name and specification; the field lookup and any lookup exception
    // happen only when runDeferredOperations runs.
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(customFieldName)
      setCustomFieldValueByFieldMeta(fieldMetadata, specification)
    }
  }

  protected void setCustomFieldValueByFieldMeta(V fieldMetadata, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
    def delegate = ClosureUtil.callWithDelegateFirst(specification, new MultiOptionUpdater())
    // The field key comes from metadata, so closure-set custom fields land in update under keys
    // such as the field's own id text.
    update[fieldMetadata.key] = delegate.get()
  }

  @Override
  void setCustomFieldValue(String customFieldName, String... values) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(customFieldName)
      setCustomFieldValueByFieldMeta(fieldMetadata, values)
    }
  }

  /**
   * Checks run in a fixed order and the first match wins. Customer organizations keep every value;
   * project, sprint and number fields keep only the first value; other arrays wrap each value.
   */
  protected void setCustomFieldValueByFieldMeta(V fieldMetadata, Long... values) {
    if (isCustomerOrganizationsField(fieldMetadata)) {
      fields[fieldMetadata.key] = getCustomerOrganizationsTransportValue(values)
      return
    }
    if (fieldMetadata.schema.type == 'project') {
      // A project field gets the first id as text, for example 5L becomes [id: '5'].
      fields[fieldMetadata.key] = [id: values.first().toString()]
      return
    }
    if (fieldMetadata.schema.custom == 'com.pyxis.greenhopper.jira:gh-sprint' || fieldMetadata.schema.type == 'number') {
      // Sprint and number fields take the raw first Long, so 12L is stored as 12, not wrapped.
      fields[fieldMetadata.key] = values.first()
      return
    }
    // For an array field, 1L, 2L gives [[value: 1], [value: 2]]; any other type gets [value:
    // firstValue].
    fields[fieldMetadata.key] = fieldMetadata.schema.type == 'array' ? values.collect { [value: it] } : [value: values.first()]
  }

  /**
   * Maps one string to the payload shape for a schema type. For example, 'user' with value 'abc'
   * gives [accountId: 'abc'] and an unlisted type gives [value: value]. String, datetime, date and
   * team values are sent bare.
   */
  protected def getCustomFieldTransportValue(String type, String value) {
    switch (type) {
      case 'project':
        return [key: value]
      // A list case label matches when the type is any of its members.
      case ['group', 'version']:
        return [name: value]
      case 'user':
        return [accountId: value]

      case ['string', 'datetime', 'date', 'team']:
        return value

      default:
        return [value: value]
    }
  }

  protected boolean isAtlassianTeamField(V fieldMetadata) {
    // A field counts as a team field either by schema type or by either of the two custom type
    // identifiers.
    return fieldMetadata.schema.type == 'team' ||
      fieldMetadata.schema.custom in [
        'com.atlassian.jira.plugin.system.customfieldtypes:atlassian-team',
        'com.atlassian.jira.plugin.system.customfieldtypes:rm-teams-custom-field-team'
      ]
  }

  protected boolean isCustomerOrganizationsField(V fieldMetadata) {
    return fieldMetadata.schema.custom == 'com.atlassian.servicedesk:sd-customer-organizations'
  }

  /**
   * Numbers become longs and numeric strings are parsed: 7 becomes 7L and "42" becomes 42L. Any
   * other value such as "acme" passes through as is.
   */
  protected List<?> getCustomerOrganizationsTransportValue(Object... values) {
    return values.collect { value ->
      if (value instanceof Number) {
        return value.longValue()
      }
      if (value instanceof CharSequence && value.toString().isLong()) {
        return value.toString().toLong()
      }
      return value
    }
  }

  /**
   * Reduces a team value to its id text. A map yields its first truthy 'id' or 'value' entry, so
   * [value: 't1'] gives 't1'. A non-map is converted with toString, and null stays null.
   */
  protected String getTeamTransportValue(Object value) {
    if (value instanceof Map) {
      // The Elvis chain skips falsy entries, so an empty-string id falls through to the value key.
      def teamId = value.id ?: value['id'] ?: value.value ?: value['value']
      if (teamId == null) {
        throw new IllegalArgumentException("Team field map must contain 'id' or 'value'")
      }
      return teamId.toString()
    }
    return value?.toString()
  }

  /**
   * Customer organizations and team fields are checked before the schema-type branches, because
   * those branches would otherwise send other shapes.
   */
  protected void setCustomFieldValueByFieldMeta(V fieldMetadata, String... values) {
    if (isCustomerOrganizationsField(fieldMetadata)) {
      fields[fieldMetadata.key] = getCustomerOrganizationsTransportValue(values)
      return
    }
    if (isAtlassianTeamField(fieldMetadata)) {
      fields[fieldMetadata.key] = getTeamTransportValue(values.first())
      return
    }

    if (fieldMetadata.schema.type == 'option-with-child') {
      // Groovy returns null for an index past the end, so a single value leaves childValue null.
      def childValue = values.toList()[1]
      // 'Hardware', 'Laptop' gives [value: 'Hardware', child: [value: 'Laptop']]; a missing or
      // empty child is sent as null.
      fields[fieldMetadata.key] = [value: values.first(), child: childValue ? [value: childValue] : null]
    } else if (fieldMetadata.schema.custom == 'com.atlassian.jira.plugin.system.customfieldtypes:textarea') {
      // Only the first string is used; it is converted from wiki markup to ADF.
      fields[fieldMetadata.key] = WikiToAdfConverter.convertWikiToAdf(values.first())
    } else {
      // For arrays, each string is shaped using the schema's item type, so group items 'a', 'b'
      // give [[name: 'a'], [name: 'b']].
      fields[fieldMetadata.key] = fieldMetadata.schema.type == 'array' ? values.collect { getCustomFieldTransportValue(fieldMetadata.schema.items, it) } : getCustomFieldTransportValue(fieldMetadata.schema.type, values.first())
    }
  }

  protected void setCustomFieldValueByFieldMeta(V fieldMetadata, Object... values) {
    if (isCustomerOrganizationsField(fieldMetadata)) {
      fields[fieldMetadata.key] = getCustomerOrganizationsTransportValue(values)
      return
    }
    if (isAtlassianTeamField(fieldMetadata)) {
      fields[fieldMetadata.key] = getTeamTransportValue(values.first())
      return
    }
    // Other objects are sent unconverted: an array field gets the whole varargs array, anything
    // else only its first element.
    fields[fieldMetadata.key] = fieldMetadata.schema.type == 'array' ? values : values.first()
  }

  @Override
  void setCustomFieldValue(Long fieldId, @DelegatesTo(MultiOptionUpdater) Closure<?> specification) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldId)
      setCustomFieldValueByFieldMeta(fieldMetadata, specification)
    }
  }

  /**
   * Subclasses return the field metadata in scope, either as a Map whose values are metadata
   * entries or as an iterable of them.
   */
  abstract T getMetaDatas()

  /**
   * Matches on schema.customId. If several entries match, the first is returned without complaint;
   * none throws NoSuchCustomFieldInContextException.
   */
  protected V getFieldMeta(Long fieldId) {
    def metaDatas= getMetaDatas()
    if (metaDatas instanceof Map) {
      metaDatas = metaDatas.values()
    }
    final def fieldMetadatas = metaDatas.findAll { it ->
      it.schema?.customId == fieldId
    }
    if (!fieldMetadatas) {
      throw new NoSuchCustomFieldInContextException(getCustomFieldErrorMessage(fieldId))
    }
    return fieldMetadatas.first()
  }

  /**
   * Matches on the display name, which must be unique in scope: two matches throw
   * DuplicateCustomFieldException and none throws NoSuchCustomFieldInContextException.
   */
  protected V getFieldMeta(String customFieldName) {
    def metaDatas= getMetaDatas()
    if (metaDatas instanceof Map) {
      metaDatas = metaDatas.values()
    }
    final def fieldMetadatas = metaDatas.findAll { it ->
      it.name == customFieldName
    }

    if (fieldMetadatas.size() > 1) {
      throw new DuplicateCustomFieldException(customFieldName)
    }
    if (!fieldMetadatas) {
      throw new NoSuchCustomFieldInContextException(getCustomFieldErrorMessage(customFieldName))
    }
    return fieldMetadatas.first()
  }

  @Override
  void setCustomFieldValueById(String fieldName, Long... longs) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValueById')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldName)
      setCustomFieldValueByFieldMeta(fieldMetadata, longs)
    }
  }

  @Override
  void setCustomFieldValue(String customFieldName, Long... longs) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(customFieldName)
      setCustomFieldValueByFieldMeta(fieldMetadata, longs)
    }
  }

  @Override
  void setCustomFieldValue(String fieldName, Object... objects) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldName)

      // a single collection given for an array field is spread into the values
      if (objects.length == 1 && fieldMetadata.schema.type == 'array' && objects.first() instanceof Collection) {
        setCustomFieldValueByFieldMeta(fieldMetadata, *objects[0])
      } else {
        // The varargs array is passed as is; runtime dispatch still selects the overload from its
        // declared element type.
        setCustomFieldValueByFieldMeta(fieldMetadata, objects)
      }
    }
  }

  @Override
  void setCustomFieldValue(Long fieldId, String... strings) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldId)
      setCustomFieldValueByFieldMeta(fieldMetadata, strings)
    }
  }

  @Override
  void setCustomFieldValue(Long fieldId, Long... longs) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldId)
      setCustomFieldValueByFieldMeta(fieldMetadata, longs)
    }
  }

  @Override
  void setCustomFieldValue(Long fieldId, Object... objects) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setCustomFieldValue')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldId)
      setCustomFieldValueByFieldMeta(fieldMetadata, objects)
    }
  }

  @Override
  void clearCustomField(Long fieldId) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'clearCustomField')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldId)
      // Clearing writes an explicit null under the field key rather than removing the entry, so
      // the field is sent as empty.
      fields[fieldMetadata.key] = null
    }
  }

  @Override
  void clearCustomField(String fieldName) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'clearCustomField')
    deferredFieldOperations.add {
      def fieldMetadata = getFieldMeta(fieldName)
      fields[fieldMetadata.key] = null
    }
  }

  /**
   * Must run after the metadata is available and before fields or update are read. Operations run
   * in queue order, and the queue is cleared afterwards so a second call does not reapply them.
   */
  protected void runDeferredOperations() {
    deferredFieldOperations.each {it.call()}
    deferredFieldOperations.clear()
  }

  @Override
  void setSecurityLevel(String issueSecurityLevelName) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setSecurityLevel')
    fields.security = [name: issueSecurityLevelName]
  }

  @Override
  void setReporter(String accountId) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setReporter')
    fields.reporter = [id: accountId]
  }

  void setReporter(User user) {
    CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractIssuesDelegate', 'setReporter')
    fields.reporter = [id: user.accountId]
  }

  /**
   * A Long is described as an ID and shown bare; a String is described as a name and quoted. For
   * example 'Story Points' gives "No custom field with the name 'Story Points' is associated with
   * this issue context".
   */
  protected String getCustomFieldErrorMessage(def field) {
    "No custom field with the ${field instanceof Long ? "ID" : "name"} ${field instanceof String ? "'$field'" : field} is associated with this issue context"
  }
}
