package com.zaldaria.hapi.cloud.analytics

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

/**
 * Enables invocation tracking of the public methods of the annotated class
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@GroovyASTTransformationClass(classes = CloudTrackingTransformation)
@interface CloudTracked {
}
