/*
 * Receives a token type and the error raised for it; QUIET discards every report.
 */
package com.atlassian.adf.wiki.context;

import com.atlassian.annotations.PublicSpi;

@FunctionalInterface
@PublicSpi
public interface TokenErrCallback {
    TokenErrCallback QUIET = (tokenType, ex) -> {};

    void accept(final String tokenType, final RuntimeException ex);
}
