/*
 * Settings a project-configuring closure can call: the default assignee and the category by name.
 */
package com.elvera.scriptrunner.hapi

interface ProjectUpdateDelegate {
    void setDefaultAssigneeToProjectLead()
    void setDefaultAssigneeToUnassigned()
    void setProjectCategory(String projectCategoryName)
}
