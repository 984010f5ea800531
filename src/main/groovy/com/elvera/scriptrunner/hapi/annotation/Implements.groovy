/*
 * Source-retained marker for types naming a parentInterface; ImplementsTransformation handles it
 * at compile time, and it is not kept in class files.
 */
package com.elvera.scriptrunner.hapi.annotation

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

@Retention(RetentionPolicy.SOURCE)
@Target([ElementType.TYPE])
@GroovyASTTransformationClass(classes = ImplementsTransformation)
@interface Implements {
    Class parentInterface()
}
