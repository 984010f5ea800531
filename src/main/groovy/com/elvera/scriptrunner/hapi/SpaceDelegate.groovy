/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.elvera.scriptrunner.hapi

interface SpaceDelegate {

}
