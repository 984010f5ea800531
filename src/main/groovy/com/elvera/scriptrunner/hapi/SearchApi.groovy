/*
 * Runs a CQL query, returning whatever type the implementation binds to RESULT.
 */
package com.elvera.scriptrunner.hapi

interface SearchApi <RESULT> {
    RESULT searchByCQL(String cql)
}
