/*
 * Wraps an iterator of spaces from a CQL query and forwards hasNext and next to it by delegation.
 * The query text is kept so that toString can run it again for a short preview of keys, while
 * stream reads from the same wrapped iterator.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.iterators

import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.zaldaria.hapi.cloud.confluence.spaces.SpacesImplementation
import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

/**
 * Iterator for easy look up of spaces.
 */
class SpaceIterator implements Iterator<Space> {

  private static final int MAX_KEYS = 10

  private final String cql

  @Delegate
  private final Iterator<Space> delegate

  SpaceIterator(Iterator<Space> delegate, String cql) {
    this.delegate = delegate
    this.cql = cql
  }

  static int getLimit() {
    return MAX_KEYS
  }

  // Previews the first keys of a fresh query, leaving this iterator untouched
  @Override
  @Memoized
  String toString() {
    // Asking for limit + 1 (11) results lets the loop stop at 10 keys and still use hasNext to
    // learn whether an eleventh exists, which adds the trailing ', ...'.
    def spaceIterator = SpacesImplementation.SPACES.query(cql, limit + 1)
    def spaceKeys = []
    while (spaceKeys.size() < limit && spaceIterator.hasNext()) {
      spaceKeys << spaceIterator.next().key
    }
    def more = spaceIterator.hasNext()
    return spaceKeys ? "[${ spaceKeys.join(', ')}${ more ? ', ...' : ''}]" : '[]'
  }

  Stream<Space> stream() {
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
  }
}
