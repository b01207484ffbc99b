package com.brirelin.core.rule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.Type;

/**
 * The action of an XUI button without an action class of its own: it applies the XUI rule the
 * button names to the button's type.
 */
public class DefaultActionImpl extends AbstractAction {

    private String _ruleId;

    public void setRuleId(String ruleId) {
        _ruleId = ruleId;
    }

    public void actionPerformed(ActionEvent e) {
        // The button must have stored its type under "ACTION_SOURCE" before the action fires;
        // otherwise source is null and the rule lookup cannot run.
        Type source = (Type) getValue("ACTION_SOURCE");
        Rule rule = source.getDOM().getGlobalDefinition().getRule(_ruleId);
        // An unknown rule id only logs a warning and the click does nothing.
        if (rule == null) {
            LogRegistry.getInstance().warn(getClass(), "no rule '" + _ruleId + "' for button");
            return;
        }
        rule.apply(source, e);
    }
}
