package com.zaldaria.hapi.cloud.analytics

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

/**
 * Tracks the annotated method itself but suppresses tracking of all calls made while it runs
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
@interface SuppressTracking {
}
