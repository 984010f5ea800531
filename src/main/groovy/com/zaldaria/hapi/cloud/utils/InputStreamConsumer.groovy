/*
 * Callback that reads a supplied stream and returns a typed result, possibly throwing IOException.
 */
package com.zaldaria.hapi.cloud.utils

interface InputStreamConsumer<T> {
    T withInputStream(InputStream stream) throws IOException
}
