/*
 * Marks the delegate of a space-updating closure; like SpaceDelegate it declares no members.
 */
package com.elvera.scriptrunner.hapi

interface SpaceUpdateDelegate {
}
