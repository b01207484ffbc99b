package com.brirelin.core.ui;

import com.brirelin.core.type.Type;

import java.awt.Color;

/**
 * A view of one model type: it shows the type's value, writes user input back to the model and
 * follows the model's state (errors, required, editable, visible).
 */
public interface Visualizer {
    Type getContext();

    Visualizer getImplementation();

    String getLabelText();

    Type getModel();

    void setModel(Type model);

    /**
     * The factory skips views for which this is true when it marks errors or releases views.
     */
    boolean isViewReleased();

    void jumpTo();

    void markError();

    void resetError();

    void populateModel();

    void populateView();

    void postInitialization();

    void release();

    void removeLabel();

    void showLabel(boolean show);

    void setLabelText(String text);

    void setLabelColor(Color color);

    void setApplicationRequired(boolean required);

    /**
     * The factory sets this from the type's isRequired() right after postInitialization.
     */
    void setRequired(boolean required);

    void setEditable(boolean editable);

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);
}
