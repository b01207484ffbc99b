package com.brirelin.core.rule;

/**
 * Raised when a formula cannot be parsed or evaluated.
 */
public class FormulaException extends Exception {

    /**
     * FormulaExpression puts the formula text and the cause into the message.
     */
    public FormulaException(String message) {
        super(message);
    }
}
