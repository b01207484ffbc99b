package com.brirelin.core.ui;

/**
 * Marks the visualizer that builds and removes a recursive part of the model on demand.
 */
public interface RecursionVisualizer extends Visualizer {
}
