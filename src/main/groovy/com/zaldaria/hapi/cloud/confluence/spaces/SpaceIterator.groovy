/*
 * Wraps a Space iterator, forwarding iteration to it, and adds a debug string built from a
 * separate query on the same CQL, plus a stream over the wrapped iterator.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

/**
 * Iterator implementation for {@link Space}s that delegates to another iterator, and provides a memoized String representation
 * that lists the first few Space keys matching its CQL. This is useful for debugging iterators, and shouldn't be used for much else.
 */
class SpaceIterator implements Iterator<Space> {

	private static final int MAX_KEYS = 10
	@Delegate private final Iterator<Space> delegate
	private final String cql

	SpaceIterator(Iterator<Space> delegate, String cql) {
		this.delegate = delegate
		this.cql = cql
	}

	/**
	 * @return the maximum amount of keys that toString will list.
	 */
	static int getLimit() { MAX_KEYS }

	/**
	 * Cached after the first call, so later calls skip the query and repeat that first string.
	 */
	@Memoized
	@Override
	String toString() {
		// Runs a separate query so that listing keys doesn't consume this iterator
		def spaceIterator = SpacesImplementation.SPACES.query(cql, MAX_KEYS + 1)
		def spaceKeys = []

		while (spaceKeys.size() < MAX_KEYS && spaceIterator.hasNext()) {
			Space space = spaceIterator.next()
			spaceKeys.add(space.key)
		}

		if (!spaceKeys) {
			return "[]"
		}

		// The query asks for one key more than it lists, so the ellipsis shows only when an eleventh
		// space matches.
		return "[${spaceKeys.join(', ')}${spaceIterator.hasNext() ? ', ...' : ''}]"
	}

	Stream<Space> stream() {
		// Reads the same wrapped iterator, so consuming the stream advances this iterator too.
		StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
	}
}
