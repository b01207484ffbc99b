package com.brirelin.core.rule;

import com.brirelin.core.type.Type;

/**
 * An action class an XUI button may name instead of an ActionListener: run with the button's type.
 */
public interface Action {

    /**
     * Called with the type of the button that was pressed and the command name.
     */
    void actionPerformed(Type source, String commandName);
}
