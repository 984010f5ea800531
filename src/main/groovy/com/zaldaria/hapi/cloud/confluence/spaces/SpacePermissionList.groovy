/*
 * Holder for a JSON body whose results field lists SpacePermission entries.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.atlassian.confluence.rest.clientv2.model.SpacePermission

class SpacePermissionList {
    List<SpacePermission> results
}
