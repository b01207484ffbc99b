package com.brirelin.core.error;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.BrireLinProperties;

import java.util.List;

import javax.swing.Icon;

/**
 * One validation message of a type: its text, classification ("error", "warning" or "info") and
 * whether the user must accept it.
 */
public class Error {

    /**
     * Classpath folder of the icons, with a trailing slash.
     */
    private static final String IMAGES = "com/brirelin/core/images/files/";

    private Type _errorHolder;
    private String _message;
    private String _classification;
    private boolean _needingUserAcceptance;

    public Error(Type errorHolder, String message, String classification, boolean needingUserAcceptance) {
        _errorHolder = errorHolder;
        _message = message;
        _classification = classification;
        _needingUserAcceptance = needingUserAcceptance;
    }

    public Type getErrorHolder() {
        return _errorHolder;
    }

    public String getMessage() {
        return _message;
    }

    public String getMessageClassification() {
        return _classification;
    }

    public boolean isNeedingUserAcceptance() {
        return _needingUserAcceptance;
    }

    public String getHolderXPath() {
        // Needs a holder; ErrorTypeComparator sorts by this path.
        return _errorHolder.getXPathLocation();
    }

    /** The icon of the classification. */
    public Icon getMessageIcon() {
        if ("warning".equals(_classification)) {
            return BrireLinProperties.getImageIcon(IMAGES + "warning_16x16.gif");
        } else if ("info".equals(_classification)) {
            return BrireLinProperties.getImageIcon(IMAGES + "info_16x16.gif");
        }
        // Any other classification, "error", an unknown one or null, gets the error icon.
        return BrireLinProperties.getImageIcon(IMAGES + "error_16x16.gif");
    }

    /** The icon of the place the message belongs to. */
    public Icon getMessageContextIcon() {
        return BrireLinProperties.getImageIcon(IMAGES + "jump_16x16.gif");
    }

    /** Takes the error marking off the holder's views. */
    public void resetError() {
        // Every view of the holder is reset, not only one of them.
        List views = TypeVisualizerFactory.getInstance().getAllVisualizers(_errorHolder);
        for (int i = 0; i < views.size(); i++) {
            ((Visualizer) views.get(i)).resetError();
        }
    }

    public String toString() {
        return _message;
    }
}
