/*
 * Settings a component-configuring closure can call: name, description and default assignee.
 */
package com.elvera.scriptrunner.hapi

interface ComponentUpdateApi {
    void setDefaultAssigneeToUnassigned()
    void setDefaultAssigneeToProjectLead()
    void setDescription(String description)
    void setName(String name)
}
