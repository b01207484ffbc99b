/*
 * Wraps a parsed XUI document, or an empty one with a "xui" root element, and serves the editor's
 * document-wide settings and its entries. The constructor reads the attributes of the root's
 * "global" child as the settings and registers the ids and texts of every "code" marked invalid
 * with CodeTables. Style, virtual, codeSet and rule look-ups scan the whole XUI again on each
 * call, and style, virtual and rule entries are chosen through matches, which compares an entry's
 * match with the type's XPath location stripped of positions. Initialization rules are gathered
 * lazily, per type, into a hashtable that fills an entry on its first look-up. Each setting getter
 * reads one attribute with a fixed default, and the has... methods test whether a space is
 * positive.
 */
package com.brirelin.core.xui;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.brirelin.core.dom.CodeTables;
import com.brirelin.core.rule.Rule;
import com.brirelin.core.type.Type;

/**
 * The document-wide settings of an XUI file (indents, spaces, header colours ...) and its entries; every setting has a default.
 */
public class GlobalDefinition {

    /**
     * Never null once the constructor has run, because a missing file is replaced by an empty
     * document.
     */
    private org.w3c.dom.Document _xui;

    /**
     * Built from the root's first direct "global" child, or from null when there is none, so every
     * getter falls back to its default.
     */
    private XUIAttributes _attributes;

    /**
     * Created on first use by getNotFiredInitializationRules and then reused for the life of this
     * object.
     */
    private Hashtable _notFiredInitializationRules;

    /**
     * @param xui the parsed XUI file, or null for all defaults
     */
    public GlobalDefinition(org.w3c.dom.Document xui) {
        _xui = xui;
        // The empty document gets a "xui" root so that getDocumentElement in first and getEntries
        // has an element to search.
        if (_xui == null) {
            try {
                // Any parser configuration failure is rethrown unchecked, carrying only its
                // message.
                _xui = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
            _xui.appendChild(_xui.createElement("xui"));
        }
        // Must follow the null check above, since first reads the document element of _xui.
        _attributes = new XUIAttributes(first("global"));
        // getElementsByTagName on the document finds "code" elements at any depth, not only under
        // the root.
        NodeList codes = _xui.getElementsByTagName("code");
        for (int i = 0; i < codes.getLength(); i++) {
            Element code = (Element) codes.item(i);
            // Only the exact text "true" counts. For each "text" child, both the code's id and
            // that text are registered under the text's lang, so a code with two texts registers
            // its id twice, and a code with no texts registers nothing.
            if ("true".equals(code.getAttribute("invalid"))) {
                NodeList texts = code.getElementsByTagName("text");
                for (int j = 0; j < texts.getLength(); j++) {
                    String language = ((Element) texts.item(j)).getAttribute("lang");
                    CodeTables.addInvalidValue(code.getAttribute("id"), language);
                    CodeTables.addInvalidValue(texts.item(j).getTextContent(), language);
                }
            }
        }
    }

    /**
     * The XUI as XML (an empty "xui" element when there is no XUI file).
     */
    public org.w3c.dom.Document getXUI() {
        return _xui;
    }

    /**
     * The "style" entries whose match fits the type, in file order.
     */
    public Vector getStyleEntries(Type type) {
        return getEntries("style", type);
    }

    /**
     * The "virtual" entries (a formula virtual type's name and formula) whose match fits the type.
     */
    public Vector getVirtualEntries(Type type) {
        return getEntries("virtual", type);
    }

    /**
     * Entries are found at any depth under the root. An entry without a match attribute yields the
     * empty string, which matches rejects, so it is never returned.
     */
    private Vector getEntries(String tag, Type type) {
        Vector entries = new Vector();
        NodeList styles = _xui.getDocumentElement().getElementsByTagName(tag);
        for (int i = 0; i < styles.getLength(); i++) {
            Element style = (Element) styles.item(i);
            if (matches(style.getAttribute("match"), type)) {
                entries.add(style);
            }
        }
        return entries;
    }

    /**
     * The "codeSet" entry of the given name, or null.
     */
    public Element getCodeSet(String name) {
        // Scans in document order on every call, so with duplicate names the first one wins.
        NodeList sets = _xui.getElementsByTagName("codeSet");
        for (int i = 0; i < sets.getLength(); i++) {
            if (((Element) sets.item(i)).getAttribute("name").equals(name)) {
                return (Element) sets.item(i);
            }
        }
        return null;
    }

    /**
     * The rule of the given id, or null.
     */
    public Rule getRule(String id) {
        // Builds a new Rule on each call; nothing is cached.
        NodeList rules = _xui.getElementsByTagName("rule");
        for (int i = 0; i < rules.getLength(); i++) {
            if (((Element) rules.item(i)).getAttribute("id").equals(id)) {
                return new Rule((Element) rules.item(i));
            }
        }
        return null;
    }

    /**
     * The rules of an event ("initialization") whose match fits the type.
     */
    private Vector getRules(Type type, String event) {
        Vector found = new Vector();
        NodeList rules = _xui.getElementsByTagName("rule");
        for (int i = 0; i < rules.getLength(); i++) {
            Element rule = (Element) rules.item(i);
            // The event must equal the attribute exactly; a rule with no event attribute never
            // fits a named event.
            if (rule.getAttribute("event").equals(event) && matches(rule.getAttribute("match"), type)) {
                found.add(new Rule(rule));
            }
        }
        return found;
    }

    /**
     * Initialization rules per type that wait for the type's view: the first look-up of a type
     * finds them, and they stay until the view removes them after applying them.
     */
    public synchronized Hashtable getNotFiredInitializationRules() {
        if (_notFiredInitializationRules == null) {
            _notFiredInitializationRules = new Hashtable() {
                // Types already looked up are kept as weak keys, so this memory alone does not
                // keep a Type reachable.
                private Map _asked = new WeakHashMap();

                // Only the first get of a given Type computes its rules. A later get after the
                // view has removed the entry returns null instead of finding the rules again.
                public synchronized Object get(Object key) {
                    // Keys that are not Types, and Types asked before, fall through to a plain
                    // look-up.
                    if (key instanceof Type && !_asked.containsKey(key)) {
                        _asked.put(key, Boolean.TRUE);
                        Vector rules = getRules((Type) key, "initialization");
                        // Types without initialization rules get no entry, so get returns null for
                        // them.
                        if (!rules.isEmpty()) {
                            put(key, rules);
                        }
                    }
                    return super.get(key);
                }
            };
        }
        return _notFiredInitializationRules;
    }

    /**
     * Whether a match (an element path such as "/order/item/price", "item/price" or "@id") fits the
     * type's XPath location, read without positions.
     */
    public static boolean matches(String match, Type type) {
        // A null or empty match and a null type never fit.
        if (match == null || match.length() == 0 || type == null) {
            return false;
        }
        String path;
        try {
            path = type.getXPathLocation();
        } catch (RuntimeException e) {
            return false;
        }
        if (path == null) {
            return false;
        }
        // Removes every bracketed predicate, so "/order[1]/item[2]/price" becomes
        // "/order/item/price".
        path = path.replaceAll("\\[[^\\]]*\\]", "");
        // A leading "//" is dropped, so "//item/price" is then handled as the relative match
        // "item/price".
        if (match.startsWith("//")) {
            match = match.substring(2);
        }
        // An absolute match must equal the whole stripped path.
        if (match.startsWith("/")) {
            return match.equals(path);
        }
        // A relative match must end at a step boundary: "item/price" fits "/order/item/price" but
        // not "/order/lineitem/price", because a "/" is put in front of it, and "@id" fits
        // "/order/@id".
        return path.equals(match) || path.endsWith("/" + match);
    }

    /**
     * A colour of the "global" entry, for the document's own settings.
     */
    public Color getColor(String name, Color def) {
        return _attributes.getColor(name, def);
    }

    private Element first(String name) {
        NodeList list = _xui.getDocumentElement().getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    public int getBottomSpaceClassicSeparator() {
        return _attributes.getInt("bottomSpaceClassicSeparator", 0);
    }

    public int getBottomSpaceComponent() {
        return _attributes.getInt("bottomSpaceComponent", 0);
    }

    public int getBottomSpaceHeader() {
        return _attributes.getInt("bottomSpaceHeader", 0);
    }

    public int getBottomSpaceModernSeparator() {
        return _attributes.getInt("bottomSpaceModernSeparator", 0);
    }

    public DecimalFormat getDecimalFormat() {
        // The grouping separator is ',' unless the decimal separator is ',', in which case it is
        // '.'. With ',' as the decimal separator, 1234.5 in the default pattern prints as
        // "1.234,5"; with the default '.', it prints as "1,234.5".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(getDecimalSeparator());
        symbols.setGroupingSeparator(getDecimalSeparator() == ',' ? '.' : ',');
        return new DecimalFormat(_attributes.get("decimalFormat", "#,##0.###"), symbols);
    }

    public char getDecimalSeparator() {
        // Only the first character of the attribute is used.
        return _attributes.get("decimalSeparator", ".").charAt(0);
    }

    public String getDefaultValuePostFix() {
        return _attributes.get("defaultValuePostFix", "");
    }

    public String getDefaultValuePreFix() {
        return _attributes.get("defaultValuePreFix", "");
    }

    public int getGlobalBottomIndent() {
        return _attributes.getInt("globalBottomIndent", 0);
    }

    public int getGlobalLeftIndent() {
        return _attributes.getInt("globalLeftIndent", 0);
    }

    public int getGlobalRightIndent() {
        return _attributes.getInt("globalRightIndent", 0);
    }

    public int getGlobalTopIndent() {
        return _attributes.getInt("globalTopIndent", 0);
    }

    public Color getHeaderEndColor() {
        // The three header colour defaults are fixed RGB values used when the global entry sets
        // none.
        return _attributes.getColor("headerEndColor", new Color(204, 204, 204));
    }

    public Color getHeaderStartColor() {
        return _attributes.getColor("headerStartColor", new Color(102, 102, 153));
    }

    public Color getHeaderTextColor() {
        return _attributes.getColor("headerTextColor", new Color(204, 204, 255));
    }

    /**
     * Without the attribute, the tree opens three levels deep.
     */
    public int getInitialTreeExpandDepth() {
        return _attributes.getInt("initialTreeExpandDepth", 3);
    }

    public int getInnerBottomSpaceBorder() {
        return _attributes.getInt("innerBottomSpaceBorder", 0);
    }

    public int getOuterBottomSpaceBorder() {
        return _attributes.getInt("outerBottomSpaceBorder", 0);
    }

    public String getRequiredMandatoryMarker() {
        // Null means no marker is configured; unlike the prefix and postfix getters, this one has
        // no empty-string default.
        return _attributes.get("requiredMandatoryMarker", null);
    }

    public int getTopSpaceBorder() {
        return _attributes.getInt("topSpaceBorder", 0);
    }

    public int getTopSpaceClassicSeparator() {
        return _attributes.getInt("topSpaceClassicSeparator", 0);
    }

    public int getTopSpaceComponent() {
        return _attributes.getInt("topSpaceComponent", 0);
    }

    public int getTopSpaceHeader() {
        return _attributes.getInt("topSpaceHeader", 0);
    }

    public int getTopSpaceModernSeparator() {
        return _attributes.getInt("topSpaceModernSeparator", 0);
    }

    /**
     * The has... methods are true only for a value above zero, so the default of 0 or a negative
     * setting means no space.
     */
    public boolean hasBorderTopSpace() {
        return getTopSpaceBorder() > 0;
    }

    public boolean hasClassicSepBottomSpace() {
        return getBottomSpaceClassicSeparator() > 0;
    }

    public boolean hasClassicSepTopSpace() {
        return getTopSpaceClassicSeparator() > 0;
    }

    public boolean hasComponentBottomSpace() {
        return getBottomSpaceComponent() > 0;
    }

    public boolean hasComponentTopSpace() {
        return getTopSpaceComponent() > 0;
    }

    public boolean hasHeaderBottomSpace() {
        return getBottomSpaceHeader() > 0;
    }

    public boolean hasHeaderTopSpace() {
        return getTopSpaceHeader() > 0;
    }

    public boolean hasInnerBorderBottomSpace() {
        return getInnerBottomSpaceBorder() > 0;
    }

    public boolean hasModernSepBottomSpace() {
        return getBottomSpaceModernSeparator() > 0;
    }

    public boolean hasModernSepTopSpace() {
        return getTopSpaceModernSeparator() > 0;
    }

    public boolean hasOuterBorderBottomSpace() {
        return getOuterBottomSpaceBorder() > 0;
    }

    public boolean isEditable() {
        return _attributes.getBoolean("editable", true);
    }

    public boolean isErrorSound() {
        return _attributes.getBoolean("errorSound", true);
    }

    public boolean isFirstRadioButtonYes() {
        return _attributes.getBoolean("firstRadioButtonYes", true);
    }

    public boolean isGlobalCaptionHideUnnamed() {
        return _attributes.getBoolean("globalCaptionHideUnnamed", false);
    }

    public boolean isSerializingEmptyContent() {
        return _attributes.getBoolean("serializingEmptyContent", false);
    }

    public boolean isShowingOptionalBorderControl() {
        return _attributes.getBoolean("showingOptionalBorderControl", false);
    }

    public boolean isShowingTree() {
        return _attributes.getBoolean("showingTree", true);
    }

    public boolean isSingleChoiceAndSerialize() {
        return _attributes.getBoolean("singleChoiceAndSerialize", false);
    }

    public boolean isUsingAnnotationHelpInTooltip() {
        return _attributes.getBoolean("usingAnnotationHelpInTooltip", true);
    }

    public boolean isUsingBooleanDefaultOption() {
        return _attributes.getBoolean("usingBooleanDefaultOption", false);
    }

    public boolean isShowingTreeListContainer() {
        return _attributes.getBoolean("showingTreeListContainer", true);
    }

    public boolean isUsingOptionalCheckBox() {
        return _attributes.getBoolean("usingOptionalCheckBox", false);
    }

    public boolean isUsingChronErrorSequence() {
        return _attributes.getBoolean("usingChronErrorSequence", false);
    }

    public void setSerializingEmptyContent(boolean serializingEmptyContent) {
        // Kept as the text "true" or "false" under the same attribute name that
        // isSerializingEmptyContent reads.
        _attributes.put("serializingEmptyContent", String.valueOf(serializingEmptyContent));
    }
}
