/*
 * Read-only view of a Confluence blueprint template, including its space.
 */
package com.zaldaria.hapi.cloud.confluence.templates

interface Template {
    String getTemplateId()

    String getName()

    String getDescription()

    String getTemplateType()

    Map<String, Object> getSpace()
}
