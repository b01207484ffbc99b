/*
 * Combines two mask elements into one that accepts a character when both accept it (AND) or when
 * either does (OR), printing as rule(left and right) or rule(left or right).
 */
package com.brirelin.swing.ui.tools.mask;

public class MaskCondition implements MaskElement {
    public static final boolean AND = true;
    public static final boolean OR = false;

    protected boolean and;
    protected MaskElement left;
    protected MaskElement right;

    public MaskCondition(boolean value, MaskElement left, MaskElement right) {
        this.and = value;
        this.left = left;
        this.right = right;
    }

    public String toString() {
        return "rule(" + left.toString() +
                (and ? " and " : " or ") +
                right.toString()
                + ")";
    }    

    /**
     * Evaluation short-circuits, so right is not asked once left already decides.
     */
    public boolean match(char c) {
        if (and)
            return left.match(c) && right.match(c);
        else
            return left.match(c) || right.match(c);
    }
}
