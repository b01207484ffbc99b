package com.brirelin.core.xui;

import org.w3c.dom.Element;

/**
 * The "list" entry of a list style: the settings of a list shown as a list of entries.
 */
public class ListInfo {

    private XUIAttributes _attributes;

    public ListInfo(Element list) {
        _attributes = new XUIAttributes(list);
    }

    /**
     * True unless the entry sets "reOrdering" to a value other than "true", in any case.
     */
    public boolean allowReOrdering() {
        return _attributes.getBoolean("reOrdering", true);
    }
}
