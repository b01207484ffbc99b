package com.brirelin.core.xui;

import java.util.Vector;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;

/**
 * The XUI settings of one type: its style, from the entries of the document's XUI file that match it.
 */
public class XUIDefinition {

    private Type _type;

    private Type _xuiType;

    private StyleDefinition _style;

    /**
     * @param type    the type described
     * @param xuiType the XUI node describing it, or null
     */
    public XUIDefinition(Type type, Type xuiType) {
        _type = type;
        _xuiType = xuiType;
    }

    /**
     * The style, built on first use; without a document or XUI every setting is its default.
     */
    public synchronized StyleDefinition getStyle() {
        // Built once and cached. Synchronized so concurrent callers share a single instance. Style
        // entries added to the XUI afterwards are not seen.
        if (_style == null) {
            Document dom = _type.getDOM();
            // A type without a document gets no entries, so every getter returns its default.
            _style = new StyleDefinition(_type,
                    dom == null ? new Vector() : dom.getGlobalDefinition().getStyleEntries(_type));
        }
        return _style;
    }

    public Type getXUIType() {
        return _xuiType;
    }
}
