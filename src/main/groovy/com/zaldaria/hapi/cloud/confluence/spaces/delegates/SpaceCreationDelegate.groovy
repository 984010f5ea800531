/*
 * Creation delegate holding the name and key of a new space. Its constructor builds a SpaceImpl
 * that it does not keep.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.delegates

import com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl
import com.elvera.scriptrunner.hapi.SpaceDelegate

class SpaceCreationDelegate implements SpaceDelegate {

    String name
    String key

    SpaceCreationDelegate() {
        new SpaceImpl()  // instance is created and discarded
    }
}
