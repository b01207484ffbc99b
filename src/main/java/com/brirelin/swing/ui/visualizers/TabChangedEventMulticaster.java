/*
 * Combines tab change listeners into a binary tree so one field can hold none (null), one or many
 * of them. The add method builds a node only when both sides are non-null, and remove rebuilds
 * just the branches that held the removed listener.
 */
package com.brirelin.swing.ui.visualizers;

/**
 * Chains tab change listeners so that one field holds any number of them (null for none).
 */
public class TabChangedEventMulticaster implements TabChangeListener {
    private final TabChangeListener _a;
    private final TabChangeListener _b;

    private TabChangedEventMulticaster(TabChangeListener a, TabChangeListener b) {
        _a = a;
        _b = b;
    }

    public static TabChangeListener add(TabChangeListener a, TabChangeListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new TabChangedEventMulticaster(a, b);
    }

    /**
     * Matches by identity and recurses into both sides, so every occurrence of old is dropped; an
     * untouched subtree comes back as is. E.g. removing b from (a, b) gives a.
     */
    public static TabChangeListener remove(TabChangeListener l, TabChangeListener old) {
        if (l == old || l == null) {
            return null;
        }
        if (l instanceof TabChangedEventMulticaster) {
            TabChangedEventMulticaster m = (TabChangedEventMulticaster) l;
            TabChangeListener a = remove(m._a, old);
            TabChangeListener b = remove(m._b, old);
            if (a == m._a && b == m._b) {
                return m;
            }
            return add(a, b);
        }
        return l;
    }

    /**
     * Everything under _a is told before anything under _b.
     */
    public void tabChanged(TabChangedEvent event) {
        _a.tabChanged(event);
        _b.tabChanged(event);
    }
}
