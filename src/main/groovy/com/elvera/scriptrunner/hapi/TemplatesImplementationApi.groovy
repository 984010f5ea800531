/*
 * Lists the blueprint templates available to the calling user.
 */
package com.elvera.scriptrunner.hapi

interface TemplatesImplementationApi<TEMPLATE> {
    Iterator<TEMPLATE> getBlueprintTemplates()
}
