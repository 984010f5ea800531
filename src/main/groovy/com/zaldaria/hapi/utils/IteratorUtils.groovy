/*
 * Flattens an iterator of lists into one lazy iterator of their elements, keeping the order of
 * lists and elements.
 */
package com.zaldaria.hapi.utils

import java.util.stream.StreamSupport

class IteratorUtils {

    static <T> Iterator<T> flatten(Iterator<List<T>> iterator) {
        StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
                .flatMap(List::stream).iterator()
    }
}
