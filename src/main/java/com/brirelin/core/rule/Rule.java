package com.brirelin.core.rule;

import java.util.EventObject;

import org.w3c.dom.Element;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.visualizers.AbstractView;

/**
 * A "rule" entry of the XUI: its "action" (setValue or showHint) with its "value" formula, run
 * on a type.
 */
public class Rule {

    private String _action;

    private String _value;

    public Rule(Element rule) {
        // getAttribute gives "" for a missing attribute, so a rule without an action falls through
        // to the warning below.
        _action = rule.getAttribute("action");
        _value = rule.getAttribute("value");
    }

    /**
     * Runs the action on the type: setValue sets the value formula's result, showHint shows it as
     * a hint on the type's view.
     */
    public void apply(Type type, EventObject event) {
        try {
            // setValue requires a SimpleType; the value is the formula evaluated with this type as
            // its context.
            if ("setValue".equals(_action)) {
                ((SimpleType) type).setValue(new FormulaExpression(type, _value).evaluate());
            } else if ("showHint".equals(_action)) {
                // showHint shows the value text as it stands, without evaluating it, and only on
                // views that are AbstractViews.
                Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(type, false);
                if (view != null && view.getImplementation() instanceof AbstractView) {
                    ((AbstractView) view.getImplementation()).showHint(_value, true, null, false);
                }
            } else {
                LogRegistry.getInstance().warn(getClass(), "unknown rule action: " + _action);
            }
        } catch (FormulaException e) {
            // A formula error is logged, not rethrown, so the caller's event handling goes on.
            LogRegistry.getInstance().error(getClass(), e.getMessage());
        }
    }
}
