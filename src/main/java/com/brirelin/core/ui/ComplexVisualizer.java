package com.brirelin.core.ui;

/**
 * Marks a visualizer that can show composite types and their children.
 */
public interface ComplexVisualizer extends Visualizer {
}
