/*
 * A file or JSON document that is not a valid project.
 */
package com.zenredor.gametools.font.model.persistence;

public class ProjectParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProjectParseException(String message) {
        super(message);
    }

    public ProjectParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
