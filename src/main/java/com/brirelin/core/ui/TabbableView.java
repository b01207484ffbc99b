package com.brirelin.core.ui;

import com.brirelin.core.type.Type;

/**
 * A view that shows children as tabs.
 */
public interface TabbableView {
    /**
     * Selects the tab of the type, or, when the type is null, the tab holding the given component.
     */
    void showTab(Type type, Object tabComponent);

    Type getSelectedTabType();
}
