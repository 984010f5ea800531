/*
 * Looks up, creates and searches Confluence spaces over the REST API with Unirest, maps responses
 * to SpaceImpl and raises SpaceException on failure. Lookups go by ID or by key, and spaceExists
 * is built on the key lookup. Creation checks the name and key, lets a closure fill in a
 * SpaceCreationDelegate, then checks by key before posting that delegate as the body. Queries
 * limit CQL to spaces, walk the search pages, unwrap each hit and hand the joined results to a
 * SpaceIterator.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceCreationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpaceIterator
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv1.model.SpaceArray
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.SpacesImplementationApi
import groovy.json.JsonBuilder
import groovy.json.JsonSlurper
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

/**
 * Main class used to find, create and traverse Spaces from different starting points.
 */
class SpacesImplementation implements SpacesImplementationApi<Space> {
  /**
   * The class keeps no instance state, so this one shared instance can serve every caller.
   */
  static final SpacesImplementation SPACES = new SpacesImplementation()

  /**
   * The space with the given ID.
   *
   * @param id the ID of the space
   * @return the expected space
   */
  @Override
  Space getById(long id) {
    def response = Unirest.get("${RestApiRoutes.SPACES}/${id}")
      .asString()
    MappingUtils.convertResponse(response, SpaceImpl, ConfluenceErrorCollection) { throw new SpaceException("Could not get space ${it}") }
  }

  /**
   * The space with the given key.
   *
   * @return the expected space
   */
  @Override
  Space getByKey(String key) {
    // Groovy truth treats both null and an empty key as false, so neither one reaches the REST
    // call.
    if (!key) {
      throw new SpaceException('Space key not found')
    }

    // The keys filter goes to the list endpoint, which returns a page of results, so a missing key
    // yields an empty list rather than an error response.
    def response = Unirest.get(RestApiRoutes.SPACES).queryString('keys', [key]).asObject(Map)

    if (response.body.results?.size() == 0) {
      throw new SpaceException("No results found for space with key ${key}")
    }

    MappingUtils.convertResponse(
      response, SpaceImpl, ConfluenceErrorCollection, true
    ) { throw new SpaceException("Could not get space ${it}") }
  }

  /**
   *
   * Determine if a space exists with a given key.
   *
   * @param key of the space
   * @return true if the space exists false if not
   */
  boolean spaceExists(String key) {
    // Any exception counts as "not found", including network or mapping failures, so false does
    // not prove that the space is absent.
    try {
      return getByKey(key) != null
    } catch (Exception e) {
      return false
    }
  }


  /**
   * Creates a new space with the given name and key.
   *
   * @param name The name of the new space
   * @param key The key of the new space
   * @param specification Delegate closure containing methods to configure the space
   * @return The created space
   */

  @Override
  Space create(String name, String key, @DelegatesTo(SpaceCreationDelegate)
    Closure<?> specification = { null }) {

    if (!name) {
      throw new SpaceException('Space name not found')
    }

    if (!key) {
      throw new SpaceException('Space key not found')
    }

    // The name and key are set before the closure runs, so a closure that sets them again
    // overrides them.
    def spaceCreationDelegate = new SpaceCreationDelegate(name: name, key: key)
    // The closure resolves calls on the delegate first, so its method calls configure the space
    // being built.
    ClosureUtil.callWithDelegateFirst(specification, spaceCreationDelegate)

    // The existence check and the POST are two separate requests, so this check alone does not
    // stop a duplicate key.
    if (!spaceExists(key)) {
      def response = Unirest.post(RestApiRoutes.SPACE).header('Content-Type', 'application/json').body(spaceCreationDelegate)
        .asString()
      MappingUtils.convertResponse(response, SpaceImpl, ConfluenceErrorCollection) { throw new SpaceException("Could not create space: ${it}") }
    } else {
      throw new SpaceException("Space with key '${key}' already exists.")
    }
  }

  /**
   * Helper method to return an iterator of spaces based on a CQL search.
   *
   */
  @Override
  Iterator<Space> query(String cql, int maxResults = -1) {
    // For example, "title ~ foo" becomes "type=space AND (title ~ foo)", and null or blank CQL
    // becomes "type=space". The parentheses stop an OR in the caller's CQL from getting past the
    // space filter.
    def initialCql = cql?.trim() ? "type=space AND (${cql})" : 'type=space'

    new SpaceIterator(
      IteratorUtils.flatten(PaginationUtils.paginatedIterator(
        CqlUtils.buildSearchPath(initialCql, SpaceIterator.getLimit()), PaginationUtils.&extractPaginationLinks,
        { HttpResponse<String> response ->
          def parsedJson = new JsonSlurper().parseText(response.body)

          // search results wrap each space in a "space" entry
          parsedJson.results = parsedJson.results.collect { result ->
            result.space ?: result
          }

          // The unwrapped JSON is written back into the response, so convertResponse reads it as a
          // plain SpaceArray.
          response.body = new JsonBuilder(parsedJson).toString()

          def searchResults = MappingUtils.convertResponse(
            response, SpaceArray, ConfluenceErrorCollection
          ) { throw new SpaceException("Could not search for spaces with given CQL ${it}") }

          // Each call turns one page into SpaceImpl objects, and flatten then joins the pages into
          // one stream up to maxResults.
          MappingUtils.objectMapper
            .convertValue(searchResults.results, new TypeReference<List<SpaceImpl>>() {})
        }, maxResults
      )), cql
    )
  }

}
