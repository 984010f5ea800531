/*
 * Wraps an iterator over one space's permissions and forwards hasNext and next to it by
 * delegation. The space id is kept so that toString can fetch the space again and list at most ten
 * permissions, one per line, without moving the wrapped iterator forward.
 */
package com.zaldaria.hapi.cloud.confluence.spaces.iterators

import com.zaldaria.hapi.cloud.confluence.spaces.SpacesImplementation
import com.atlassian.confluence.rest.clientv2.model.SpacePermission
import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

class SpacePermissionsIterator implements Iterator<SpacePermission> {

  @Delegate
  private final Iterator<SpacePermission> delegate
  private final long spaceId

  private static final int MAX_PERMISSIONS = 10

  SpacePermissionsIterator(Iterator<SpacePermission> delegate, long id) {
    this.delegate = delegate
    this.spaceId = id
  }

  static int getLimit() {
    return MAX_PERMISSIONS
  }

  // Previews the first permissions of a fresh lookup, leaving this iterator untouched
  @Override
  @Memoized
  String toString() {
    // Asking for limit + 1 (11) entries lets the loop take 10 and then use hasNext to see whether
    // more exist.
    def previewIterator = SpacesImplementation.SPACES.getById(spaceId).getPermissions(limit + 1)
    def permissions = []
    while (permissions.size() < limit && previewIterator.hasNext()) {
      SpacePermission p = previewIterator.next()
      // The operation or principal may be null, and the ?. operator then prints null instead of
      // throwing.
      permissions << "id=${p.id}, op=${p.operation?.key}, principal=${p.principal?.type}:${p.principal?.id}"
    }
    def more = previewIterator.hasNext()
    return permissions ? "[\n  ${permissions.join(',\n  ')}${more ? ',\n  ...' : ''}\n]" : '[]'
  }

  Stream<SpacePermission> stream() {
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
  }
}
