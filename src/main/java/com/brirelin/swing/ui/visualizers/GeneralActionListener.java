package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.Action;
import com.brirelin.core.type.Type;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs a rule action class (com.brirelin.core.rule.Action) for a type when a button fires: each
 * press creates the action and hands it the button's type and command name.
 */
public class GeneralActionListener implements ActionListener {
    private final Type _model;
    private final Class _actionClass;
    private final String _commandName;

    public GeneralActionListener(Type model, Class actionClass, String commandName) {
        _model = model;
        _actionClass = actionClass;
        _commandName = commandName;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Each press makes a new action, so no state carries over between presses. The class
            // needs an accessible no-argument constructor.
            Action action = (Action) _actionClass.newInstance();
            action.actionPerformed(_model, _commandName);
        } catch (InstantiationException ex) {
            LogRegistry.getInstance().warn(getClass(), "Error while instanciating: " + _actionClass);
        } catch (IllegalAccessException ex) {
            LogRegistry.getInstance().warn(getClass(), "Error while accessing: " + _actionClass);
        }
    }
}
