/*
 * Compile-time transformation for classes annotated with CloudTracked: each public method with a
 * block body gets a call to CloudMetricsCollector.collect at its start, passing the declaring
 * class name and method name as constants. Methods also marked SuppressTracking instead get that
 * call followed by a try/finally that pushes suppression before the original body and pops it
 * afterwards, so the method is counted but calls made inside it are not.
 */
package com.zaldaria.hapi.cloud.analytics

import groovy.transform.PackageScope

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.ClassHelper
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.stmt.BlockStatement
import org.codehaus.groovy.ast.stmt.Statement
import org.codehaus.groovy.ast.stmt.TryCatchStatement
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.AbstractASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformation

import static org.codehaus.groovy.ast.tools.GeneralUtils.args
import static org.codehaus.groovy.ast.tools.GeneralUtils.callX
import static org.codehaus.groovy.ast.tools.GeneralUtils.constX
import static org.codehaus.groovy.ast.tools.GeneralUtils.stmt

@GroovyASTTransformation(phase = CompilePhase.SEMANTIC_ANALYSIS)
class CloudTrackingTransformation extends AbstractASTTransformation {

    @Override
    void visit(ASTNode[] nodes, SourceUnit source) {
        // For this local transformation nodes[0] is the annotation and nodes[1] is the node it
        // sits on, here the class.
        ClassNode classNode = nodes[1] as ClassNode
        classNode.getMethods().findAll { it.isPublic() }.each { transform(it) }
    }

    @PackageScope
    final void transform(MethodNode methodNode) {
        Statement code = methodNode.getCode()
        // Methods without a block body, such as abstract ones whose code is null, are left
        // unchanged.
        if (code instanceof BlockStatement) {
            if (!isSuppressTrackingEnabled(methodNode)) {
                // Inserting at index 0 counts the call before any body statement runs, including
                // early returns or throws.
                code.getStatements().add(0, trackingStatementFor(methodNode))
            } else {
                methodNode.setCode(wrapWithSuppressAll(methodNode, code))
            }
        }
    }

    private Statement trackingStatementFor(MethodNode methodNode) {
        return stmt(
                callX(
                        ClassHelper.makeCached(CloudMetricsCollector),
                        'collect',
                        args(
                                constX(methodNode.getDeclaringClass().getName()),
                                constX(methodNode.getName())
                        )
                )
        )
    }

    private BlockStatement wrapWithSuppressAll(MethodNode methodNode, BlockStatement originalCode) {
        BlockStatement wrappedCode = new BlockStatement()
        // The tracking call runs before the push, otherwise the method's own call would be
        // suppressed by itself.
        wrappedCode.addStatement(trackingStatementFor(methodNode))

        BlockStatement tryBlock = new BlockStatement()
        tryBlock.addStatement(pushSuppressAllStatement())
        tryBlock.addStatement(originalCode)

        BlockStatement finallyBlock = new BlockStatement()
        finallyBlock.addStatement(popSuppressAllStatement())

        // This constructor builds a try with a finally block and no catch, so pop runs on normal
        // return and on exception, keeping the depth balanced.
        wrappedCode.addStatement(new TryCatchStatement(tryBlock, finallyBlock))
        return wrappedCode
    }

    private Statement pushSuppressAllStatement() {
        return stmt(
                callX(
                        ClassHelper.makeCached(CloudMetricsCollector),
                        'pushSuppressAll',
                )
        )
    }

    private Statement popSuppressAllStatement() {
        return stmt(
                callX(
                        ClassHelper.makeCached(CloudMetricsCollector),
                        'popSuppressAll',
                )
        )
    }

    private boolean isSuppressTrackingEnabled(MethodNode methodNode) {
        // Only presence matters: find() with no closure returns the first truthy element, or null
        // for an empty list.
        return methodNode.getAnnotations(ClassHelper.makeCached(SuppressTracking)).find() != null
    }
}
