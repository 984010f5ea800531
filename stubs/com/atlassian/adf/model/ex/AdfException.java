/*
 * Stand-in for the document-format failure type, with the empty-property case that the
 * conversion settings raise.
 */
package com.atlassian.adf.model.ex;

public class AdfException extends RuntimeException {
    public AdfException(String message) {
        super(message);
    }

    public static class EmptyProperty extends AdfException {
        public EmptyProperty(String property) {
            super("Property '" + property + "' must not be empty");
        }
    }
}
