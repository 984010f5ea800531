/*
 * Contract for adding and removing any number of labels on an item identified by id.
 */
package com.elvera.scriptrunner.hapi

interface LabelsApi {
    void addLabels(Long id, String... labels)

    void deleteLabels(Long id, String... labels)
}
