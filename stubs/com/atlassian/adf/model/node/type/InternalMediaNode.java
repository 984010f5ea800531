/*
 * Stand-in for the document-format media node type, named by the conversion observer only.
 */
package com.atlassian.adf.model.node.type;

public interface InternalMediaNode {
}
