/*
 * Stand-in for the vendor's API-status marker annotation; it carries no behaviour.
 */
package com.atlassian.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface PublicSpi {
}
