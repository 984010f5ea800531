/*
 * Stand-in for the document-format mention node, named by the conversion observer only.
 */
package com.atlassian.adf.model.node;

public class Mention {
}
