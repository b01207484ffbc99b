package com.brirelin.core.xui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.Type;

/**
 * The attributes of XUI entries, read as text, flag, number, colour, point, size or formula with a default.
 */
class XUIAttributes {

    /**
     * Holds the raw attribute text. Hashtable rejects null names and values.
     */
    private Hashtable _values = new Hashtable();

    XUIAttributes(Element element) {
        add(element);
    }

    /**
     * Adds the attributes of an entry; they replace equal names added before.
     */
    void add(Element element) {
        // A null entry adds nothing, giving a set where every getter returns its default.
        if (element == null) {
            return;
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            _values.put(attribute.getNodeName(), attribute.getNodeValue());
        }
    }

    void put(String name, String value) {
        _values.put(name, value);
    }

    boolean has(String name) {
        return _values.containsKey(name);
    }

    String get(String name, String def) {
        String value = (String) _values.get(name);
        return value == null ? def : value;
    }

    boolean getBoolean(String name, boolean def) {
        String value = (String) _values.get(name);
        // Only "true", in any case, counts. "yes" or "1" read as false, not as the default.
        return value == null ? def : "true".equalsIgnoreCase(value.trim());
    }

    int getInt(String name, int def) {
        String value = (String) _values.get(name);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    float getFloat(String name, float def) {
        String value = (String) _values.get(name);
        try {
            return value == null ? def : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The formula of the attribute, from the source type; null when absent.
     */
    FormulaExpression getFormula(String name, Type source) {
        String formula = get(name, null);
        return formula == null ? null : new FormulaExpression(source, formula);
    }

    /**
     * The formula of the attribute evaluated from the source type, as the type it selects or as
     * text; null when absent or failing (logged).
     */
    Object evaluate(String name, Type source, boolean toType) {
        FormulaExpression expression = getFormula(name, source);
        try {
            // toType selects evaluateType, giving a type; otherwise evaluate gives the value.
            return expression == null ? null : toType ? (Object) expression.evaluateType() : expression.evaluate();
        } catch (FormulaException e) {
            // A failing formula is logged and read as absent, so callers cannot tell the two
            // apart.
            LogRegistry.getInstance().warn(getClass(), e.getMessage());
            return null;
        }
    }

    /**
     * A colour written "#rrggbb" or "r,g,b".
     */
    Color getColor(String name, Color def) {
        String value = (String) _values.get(name);
        if (value == null) {
            return def;
        }
        try {
            value = value.trim();
            if (value.startsWith("#")) {
                // Hex digits after "#": "#ff8000" gives red 255, green 128 and blue 0.
                return new Color(Integer.parseInt(value.substring(1), 16));
            }
            // Otherwise three whole numbers separated by commas or spaces, e.g. "255, 128, 0". A
            // component outside 0 to 255 makes Color throw, which returns the default.
            int[] rgb = pair(value, 3);
            return new Color(rgb[0], rgb[1], rgb[2]);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * A point written "x,y"; absent is (-1,-1).
     */
    Point getPoint(String name) {
        try {
            // An absent or malformed value throws here and is caught below.
            int[] xy = pair((String) _values.get(name), 2);
            return new Point(xy[0], xy[1]);
        } catch (RuntimeException e) {
            return new Point(-1, -1);
        }
    }

    /**
     * A size written "width,height"; absent is (-1,-1).
     */
    Dimension getDimension(String name) {
        try {
            int[] wh = pair((String) _values.get(name), 2);
            return new Dimension(wh[0], wh[1]);
        } catch (RuntimeException e) {
            return new Dimension(-1, -1);
        }
    }

    private static int[] pair(String value, int count) {
        // Commas and spaces both separate, so "10,20", "10 20" and "10, 20" read alike. Tokens
        // beyond count are ignored.
        StringTokenizer st = new StringTokenizer(value, ", ");
        int[] numbers = new int[count];
        for (int i = 0; i < count; i++) {
            // Too few tokens throw NoSuchElementException.
            numbers[i] = Integer.parseInt(st.nextToken());
        }
        return numbers;
    }
}
