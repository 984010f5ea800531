/*
 * Update payload for a space: scripts set status, type and name in the closure, and only non-null
 * fields are serialised, so unset ones stay out of the JSON.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.delegates

import com.atlassian.confluence.rest.clientv2.model.SpaceType
import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
class SpaceUpdateDelegate implements com.elvera.scriptrunner.hapi.SpaceUpdateDelegate {

    String status
    /**
     * Private with a getter only, unlike the other fields, which Groovy makes read-write
     * properties.
     */
    private String key
    SpaceType type
    String name

    // key is read-only
    String getKey() {
        return key
    }
}
