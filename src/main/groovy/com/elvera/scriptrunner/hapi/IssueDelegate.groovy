/*
 * Setters an issue-configuring closure can call: plain field values, updater closures for
 * multi-value fields, and custom fields by name or id.
 */
package com.elvera.scriptrunner.hapi

/**
 * Multi-value fields take either a fixed list of values or an updater closure; custom fields are
 * reached by name or by numeric id.
 */
interface IssueDelegate {
    void setSummary(String summary)
    void setPriority(String priority)
    void setDescription(String description)
    void setEnvironment(String environment)
    void setComponents(String... components)
    /**
     * The closure form edits the current components instead of replacing them with a fixed list.
     */
    void setComponents(Closure<?> specification)
    void setAffectedVersions(String... versionNames)
    void setAffectedVersions(Closure<?> specification)
    /**
     * The assignee is given as an account id, as is the reporter below.
     */
    void setAssignee(String accountId)
    void setDueDate(String date)
    void setOriginalEstimate(String estimate)
    void setRemainingEstimate(String remainingEstimate)
    /**
     * Sets both estimates in one call instead of two separate ones.
     */
    void setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate)
    void setLabels(String... labels)
    /**
     * The closure edits the current labels, for example adding one while keeping the rest.
     */
    void setLabels(Closure<?> specification)
    void setFixVersions(String... versionNames)
    void setFixVersions(Closure<?> specification)
    /**
     * Fix versions chosen by numeric id instead of by name.
     */
    void setFixVersions(Long... ids)
    /**
     * The closure form of a custom field value, found by the field's name.
     */
    void setCustomFieldValue(String customFieldName, Closure<?> specification)
    void setCustomFieldValue(String customFieldName, String... values)
    void setCustomFieldValue(Long fieldId, Closure<?> specification)
    void setCustomFieldValueById(String fieldName, Long... longs)
    void setCustomFieldValue(String customFieldName, Long... longs)
    /**
     * The Object varargs overload takes values that are neither all strings nor all numbers.
     */
    void setCustomFieldValue(String fieldName, Object... objects)
    void setCustomFieldValue(Long fieldId, String... strings)
    void setCustomFieldValue(Long fieldId, Long... longs)
    void setCustomFieldValue(Long fieldId, Object... objects)
    /**
     * Clears the field by id or, in the next overload, by name.
     */
    void clearCustomField(Long fieldId)
    void clearCustomField(String fieldName)
    /**
     * The security level is picked by its name.
     */
    void setSecurityLevel(String issueSecurityLevelName)
    void setReporter(String accountId)
}
