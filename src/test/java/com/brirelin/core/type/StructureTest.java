/*
 * Checks the type tree that DOMBuilder builds for the order, folder and shapes schemas. Documents
 * opened without an instance show the schema's defaults: which Type class each construct becomes,
 * which parts are required, and which are written. Documents opened with an instance show values
 * parsed into that tree. The tests change lists, choices, recursive and abstract types through
 * their API and read the effect back from serialize(false) output or getType lookups.
 * checkLocations walks a whole tree and checks that each type's XPath location leads back to that
 * same object.
 */
package com.brirelin.core.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;

import java.util.Arrays;

import org.junit.Test;

/**
 * A document built from the XSD alone has the schema's structure: simple values, groups, lists,
 * choices, optional parts, recursion and abstract types; and the rules for lists, choices and
 * recursion.
 */
public class StructureTest {

    @Test
    public void buildsTheSchemaStructure() throws Exception {
        // Without an instance, values come only from the schema, such as the default priority and
        // the version attribute's value.
        Document dom = Models.open("order", false);
        Type order = dom.getRootType();
        assertTrue(order instanceof ComplexGroup);
        assertEquals("/order", order.getXPathLocation());
        assertTrue(dom.getType("/order/customer").isRequired());
        assertFalse(dom.getType("/order/note").isRequired());
        assertTrue(dom.getType("/order/address") instanceof SimpleGroup);
        assertTrue(dom.getType("/order/items/item") instanceof SimpleGroupList);
        assertTrue(dom.getType("/order/tag") instanceof SimpleTypeList);
        assertTrue(dom.getType("/order/payment").isChoice());
        assertTrue(dom.getType("/order/payment/cash") instanceof EmptyType);
        assertTrue(dom.getType("/order/amount/@currency").isSimple());
        assertEquals("normal", Models.simple(dom, "/order/priority").getValue());
        assertEquals("1.0", Models.simple(dom, "/order/@version").getValue());
        assertEquals("Who orders", com.brirelin.core.dom.DOMHelper.getAnnotation(dom.getType("/order/customer")));
        // Direct children keep schema order, and the version attribute is listed ahead of the
        // elements.
        assertEquals(Arrays.asList(new String[] {"version", "customer", "date", "priority", "note", "code", "paid",
                "address", "items", "tag", "payment", "refs", "amount"}), names(order));
        String xml = dom.serialize(false).toString();
        assertTrue(xml, xml.indexOf("<priority>normal</priority>") != -1);
        // Optional parts without a value (note, address) are left out, while the defaulted
        // priority is written.
        assertTrue(xml, xml.indexOf("<note") == -1 && xml.indexOf("<address") == -1);
    }

    /**
     * getDirectChildren() returns an untyped list, so each entry is cast to Type to read its name.
     */
    private static java.util.List names(Type type) {
        java.util.Vector names = new java.util.Vector();
        for (int i = 0; i < type.getDirectChildren().size(); i++) {
            names.add(((Type) type.getDirectChildren().get(i)).getName());
        }
        return names;
    }

    @Test
    public void optionalPartIsWrittenOnceItHasAValue() throws Exception {
        Document dom = Models.open("order", false);
        Type address = dom.getType("/order/address");
        // The optional group becomes serializable once any part of it gets a value. The required
        // street is then written as an empty element.
        assertFalse(address.isSerializable());
        Models.simple(dom, "/order/address/city").setValue("Bern");
        assertTrue(address.isSerializable());
        String xml = dom.serialize(false).toString();
        assertTrue(xml, xml.indexOf("<address><street/><city>Bern</city></address>") != -1);
        // setSerializable(false) drops the group again even though city still holds Bern.
        address.setSerializable(false);
        assertTrue(dom.serialize(false).indexOf("<address") == -1);
    }

    @Test
    public void listsAddRemoveAndKeepTheirCardinality() throws Exception {
        Document dom = Models.open("order", false);
        ListType tags = (ListType) dom.getType("/order/tag");
        // A list opened without an instance starts empty. Its editing type is the entry prototype,
        // named after the element.
        assertEquals(0, tags.size());
        assertEquals("tag", tags.getEditingType().getName());
        ((SimpleType) tags.addNewChild()).setValue("a");
        ((SimpleType) tags.addNewChild(0)).setValue("b");
        assertEquals("/order/tag[2]", tags.get(1).getXPathLocation());
        assertEquals("a", ((SimpleType) tags.get(1)).getValue());
        assertTrue(dom.serialize(false).indexOf("<tag>b</tag><tag>a</tag>") != -1);
        // Adding with an existing entry gives a third entry that also holds "a".
        tags.addNewChild(tags.get(1));
        assertEquals("a", ((SimpleType) tags.get(2)).getValue());
        try {
            // The test expects a failure with three entries and none with two, against maxOccurs
            // 3.
            tags.checkCardinality(1);
            org.junit.Assert.fail("maxOccurs is 3");
        } catch (com.brirelin.core.schema.ValidationException expected) {
        }
        // Removing b leaves [a, a]. The swap and sort below cannot change that order, so the final
        // check only shows that no entry was lost or altered.
        tags.removeChild(tags.get(0));
        assertEquals(2, tags.size());
        tags.checkCardinality(1);
        tags.swap(0, 1);
        ((AbstractListType) tags).sort(0);
        assertEquals(Arrays.asList(new String[] {"a", "a"}), values(tags));
    }

    @Test
    public void parentListIsTheNearestEnclosingList() throws Exception {
        Document dom = Models.open("order", true);
        ListType items = (ListType) dom.getType("/order/items/item");
        // Every entry, every descendant of an entry (attributes included) reports the item list.
        // The list itself and types outside any list report none.
        assertSame(items, dom.getType("/order/items/item[1]").getParentList());
        assertSame(items, dom.getType("/order/items/item[1]/name").getParentList());
        assertSame(items, dom.getType("/order/items/item[2]/@id").getParentList());
        assertNull(dom.getType("/order/customer").getParentList());
        assertNull(items.getParentList());
    }

    @Test
    public void sortOrdersByValue() throws Exception {
        Document dom = Models.open("order", true);
        AbstractListType items = (AbstractListType) dom.getType("/order/items/item");
        // sort reorders the entries themselves, so item[1] resolves to a different entry after
        // each call.
        items.sort(1);
        assertEquals("B2", Models.simple(dom, "/order/items/item[1]/@id").getValue());
        items.sort(0);
        assertEquals("A1", Models.simple(dom, "/order/items/item[1]/@id").getValue());
    }

    private static java.util.List values(ListType list) {
        java.util.Vector values = new java.util.Vector();
        for (int i = 0; i < list.size(); i++) {
            values.add(((SimpleType) list.get(i)).getValue());
        }
        return values;
    }

    @Test
    public void choiceWritesOnlyItsChosenAlternative() throws Exception {
        Document dom = Models.open("order", true);
        CompositeType payment = (CompositeType) dom.getType("/order/payment");
        // Alternatives are listed in schema order, and the instance selects card.
        assertEquals(Arrays.asList(new String[] {"cash", "card", "invoice"}), Arrays.asList(payment.getChoiceNames()));
        assertEquals("card", payment.getChoosenType().getName());
        // createChoiceType switches the chosen alternative, and only the chosen one is serialized.
        Type invoice = payment.createChoiceType("invoice");
        assertSame(invoice, payment.getChoosenType());
        ((SimpleType) invoice).setValue("INV-1");
        String xml = dom.serialize(false).toString();
        assertTrue(xml, xml.indexOf("<payment><invoice>INV-1</invoice></payment>") != -1);
        assertTrue(xml.indexOf("<card>") == -1);
        // Setting a value inside an unchosen alternative makes that alternative chosen again.
        Models.simple(dom, "/order/payment/card/holder").setValue("Carl");
        assertEquals("card", payment.getChoosenType().getName());
        payment.setChoosenType(dom.getType("/order/payment/cash"));
        // An empty alternative is written as a self-closed element.
        assertTrue(dom.serialize(false).indexOf("<payment><cash/></payment>") != -1);
    }

    @Test
    public void repeatedChoiceGroupIsAListOfChoices() throws Exception {
        Document dom = Models.open("shapes", true);
        // The repeated choice group is reached by its position among the root's children, not by
        // an XPath.
        ListType marks = (ListType) dom.getRootType().getDirectChildren().get(2);
        assertEquals(3, marks.size());
        assertEquals("label", marks.get(0).getChoosenType().getName());
        assertEquals("mark", marks.get(1).getChoosenType().getName());
        // Each new list entry is itself a choice, and it is written after the instance's existing
        // entries.
        Type entry = marks.addNewChild();
        ((CompositeType) entry).createChoiceType("mark");
        ((SimpleType) entry.getChoosenType()).setValue("7");
        assertTrue(dom.serialize(false).indexOf("<label>second</label><mark>7</mark>") != -1);
    }

    @Test
    public void recursiveTypeBuildsLazily() throws Exception {
        Document dom = Models.open("folder", false);
        CompositeType link = (CompositeType) dom.getType("/folder/link");
        assertTrue(link.isRecursive());
        assertFalse(link.hasRecursionBeenBuilt());
        // A recursive type starts unbuilt with no children, so building the schema never loops.
        assertEquals(0, link.getDirectChildren().size());
        link.buildRecursion();
        assertTrue(link.hasRecursionBeenBuilt());
        CompositeType inner = (CompositeType) dom.getType("/folder/link/link");
        // buildRecursion expands a single level, and the nested link is again recursive and
        // unbuilt.
        assertTrue(inner.isRecursive() && !inner.hasRecursionBeenBuilt());
        Models.simple(dom, "/folder/link/name").setValue("x");
        assertTrue(dom.serialize(false).indexOf("<link><name>x</name></link>") != -1);
        // deleteRecursion removes the built level, so the link and its value vanish from the
        // output.
        link.deleteRecursion();
        assertFalse(link.hasRecursionBeenBuilt());
        assertTrue(dom.serialize(false).indexOf("<link>") == -1);

        ListType subs = (ListType) dom.getType("/folder/sub");
        Type sub = subs.addNewChild();
        // Entries of the sub list are not marked recursive, and each has its own sub child located
        // below the entry.
        assertFalse(sub.isRecursive());
        assertEquals("/folder/sub[1]/sub", sub.getDirectChild("sub").getXPathLocation());
    }

    @Test
    public void recursionFromTheInstanceIsBuilt() throws Exception {
        Document dom = Models.open("folder", true);
        // Instance content below a recursive type makes the loader build that recursion.
        assertTrue(dom.getType("/folder/link").hasRecursionBeenBuilt());
        assertEquals("linked", Models.simple(dom, "/folder/link/name").getValue());
        assertEquals("grandchild", Models.simple(dom, "/folder/sub[1]/sub[1]/name").getValue());
    }

    @Test
    public void abstractTypesOfferTheirConcreteTypes() throws Exception {
        Document dom = Models.open("shapes", true);
        ListType shapes = (ListType) dom.getType("/drawing/shape");
        assertTrue(shapes.getEditingType().isAbstract());
        assertEquals(Arrays.asList(new String[] {"circle", "square"}),
                Arrays.asList(((AbstractType) shapes.getEditingType()).getDerivedTypeNames()));
        assertEquals("circle", shapes.get(0).getChoosenType().getName());
        assertEquals("2.5", Models.simple(dom, "/drawing/shape[1]/radius").getValue());
        Type background = dom.getType("/drawing/background");
        assertTrue(background.isAbstract());
        assertEquals("Gradient", ((AbstractType) background.getChoosenType()).getAlternativeName());

        // Switching the abstract background to Solid makes the serializer write an xsi:type
        // attribute naming the derived type.
        Type solid = com.brirelin.core.dom.DOMHelper.getDerivedType(background, "Solid", true);
        assertNotNull(solid);
        ((SimpleType) solid.getDirectChild("rgb")).setValue("#fff");
        String xml = dom.serialize(false).toString();
        assertTrue(xml, xml.indexOf("<background xsi:type=\"Solid\"><rgb>#fff</rgb></background>") != -1);

        Type entry = shapes.addNewChild();
        Type square = ((CompositeType) entry).createChoiceType("square");
        ((SimpleType) square.getDirectChild("side")).setValue("1");
        // The new square is written before the background element rather than at the end of
        // drawing, so output keeps the schema's element order.
        assertTrue(dom.serialize(false).indexOf("<square><side>1</side></square></drawing>") == -1);
        assertTrue(dom.serialize(false).indexOf("<square><side>1</side></square><background") != -1);
        assertNull(((AbstractType) background).getDerivedType("Nothing"));
    }

    @Test
    public void pathsResolveRelativeToAType() throws Exception {
        Document dom = Models.open("order", true);
        Type item = dom.getType("/order/items/item[1]");
        TypePathExecuter paths = TypePathExecuter.getInstance();
        // "." returns the type itself, ".." its parent element, and longer relative paths climb
        // through the parents to reach other branches.
        assertSame(item, paths.getTypeForXPath(item, ".", true, true));
        assertEquals("Pencil", ((SimpleType) paths.getTypeForXPath(item, "name", true, true)).getValue());
        assertEquals("A1", ((SimpleType) paths.getTypeForXPath(item, "@id", true, true)).getValue());
        assertSame(dom.getType("/order/items"), paths.getTypeForXPath(item, "..", true, true));
        assertEquals("Berlin", ((SimpleType) paths.getTypeForXPath(item, "../../address/city", true, true)).getValue());
        ListType list = (ListType) dom.getType("/order/items/item");
        // A path through a list without an index resolves to the list's editing type.
        // getTypesForXPath returns one match per entry, two here.
        assertSame(list.getEditingType().getDirectChild("name"),
                paths.getTypeForXPath(dom.getType("/order/items"), "item/name", true, true));
        assertEquals(2, paths.getTypesForXPath(dom.getType("/order/items"), "item/name").size());
    }

    @Test
    public void everyLocationLeadsBackToItsType() throws Exception {
        String[] names = {"order", "folder", "shapes"};
        for (int i = 0; i < names.length; i++) {
            Document dom = Models.open(names[i], true);
            checkLocations(dom, dom.getRootType());
        }
    }

    private void checkLocations(Document dom, Type type) {
        // Anonymous types, abstract non-list types, lists of abstract entries, and children of an
        // abstract non-list parent that share its location are not checked. For these, a location
        // lookup is not expected to return the type itself.
        boolean located = !((AbstractType) type).isAnonymous() && !(type.isAbstract() && !type.isList())
                && !(type.isList() && ((ListType) type).getEditingType().isAbstract())
                && !(type.getParent() != null && type.getParent().isAbstract() && !type.getParent().isList()
                        && type.getXPathLocation().equals(type.getParent().getXPathLocation()));
        if (located) {
            // The location doubles as the failure message, so a mismatch names the path.
            assertSame(type.getXPathLocation(), type, dom.getType(type.getXPathLocation()));
        }
        for (int i = 0; i < type.getDirectChildren().size(); i++) {
            Type child = (Type) type.getDirectChildren().get(i);
            // For choices and abstract types, only the chosen child is visited; every child of
            // other types is visited.
            if (!(type.isChoice() || type.isAbstract()) || type.getChoosenType() == child) {
                checkLocations(dom, child);
            }
        }
    }
}
