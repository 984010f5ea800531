/*
 * Project creation accepts every setting that an update accepts.
 */
package com.elvera.scriptrunner.hapi

interface IProjectCreateDelegate extends ProjectUpdateDelegate {
}
