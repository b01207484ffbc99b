package com.brirelin.swing.ui.visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;

import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Opens small documents of its own and drives the views the factory makes for them.
 */
public class FormFactoryTest {
    private Document _dom;
    private Type _root;

    interface EdtTask {
        void run() throws Exception;
    }

    private static void onEdt(final EdtTask task) throws Exception {
        final Exception[] failure = new Exception[1];
        final Error[] error = new Error[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    failure[0] = e;
                } catch (Error e) {
                    error[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    private static URL resource(String name) {
        return FormFactoryTest.class.getResource("/form/" + name);
    }

    private void open(String xui) throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(resource("form.xsd"), resource("form.xml"),
                xui == null ? null : resource(xui), "form");
        _root = _dom.getRootType();
    }

    @After
    public void release() throws Exception {
        if (_root != null) {
            onEdt(new EdtTask() {
                public void run() {
                    TypeVisualizerFactory.getInstance().releaseCache(_root);
                }
            });
        }
    }

    private Type child(String name) {
        Type type = _root.getDirectChild(name);
        assertNotNull("no child " + name, type);
        return type;
    }

    private Visualizer view(Type type) {
        return TypeVisualizerFactory.getInstance().getVisualizer(type, _root);
    }

    private String xml() throws Exception {
        return _dom.serialize(false).toString();
    }

    @Test
    public void factoryPicksTheViewOfEachType() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() {
                assertTrue(view(_root) instanceof ComplexGroupView);
                assertTrue(view(child("name")) instanceof SimpleTypeStringView);
                assertTrue(view(child("count")) instanceof SimpleTypeNumericView);
                assertTrue(view(child("amount")) instanceof SimpleTypeNumericView);
                assertTrue(view(child("active")) instanceof SimpleTypeBooleanView);
                assertTrue(view(child("color")) instanceof SimpleTypeComboView);
                assertTrue(view(child("day")) instanceof SimpleTypeDateView);
                assertTrue(view(child("at")) instanceof SimpleTypeTimeView);
                assertTrue(view(child("stamp")) instanceof SimpleTypeDateTimeView);
                assertTrue(view(child("period")) instanceof SimpleTypeDurationView);
                assertTrue(view(child("tag")) instanceof SimpleTypeListView);
                assertTrue(view(child("person")) instanceof AbstractListTypeView);
                assertTrue(view(child("contact")) instanceof ComplexGroupView);
            }
        });
    }

    @Test
    public void factoryCachesOneViewPerContext() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() {
                TypeVisualizerFactory factory = TypeVisualizerFactory.getInstance();
                Type name = child("name");
                Visualizer first = factory.getVisualizer(name, _root);
                assertSame(first, factory.getVisualizer(name, _root));
                assertSame(first, factory.getVisualizer(name, false));
                Visualizer other = factory.getVisualizer(name, name);
                assertNotSame(first, other);
                assertEquals(2, factory.getAllVisualizers(name).size());
                factory.releaseCache(name);
                assertEquals(0, factory.getAllVisualizers(name).size());
                assertTrue(first.isViewReleased());
                assertEquals(null, factory.getVisualizer(name, _root, false));
            }
        });
    }

    @Test
    public void stringValueReachesModelAndXmlAndBack() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType name = (SimpleType) child("name");
                SimpleTypeStringView view = (SimpleTypeStringView) view(name);
                JTextComponent field = (JTextComponent) view.getEditorField();
                assertEquals("Alice", field.getText());
                field.setText("Bob");
                view.populateModel();
                assertEquals("Bob", name.getValue());
                assertTrue(xml(), xml().contains("<name>Bob</name>"));
                name.setValue("Eve");
                assertEquals("Eve", field.getText());
            }
        });
    }

    @Test
    public void simpleListAddsAndDeletesItems() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType tags = (ListType) child("tag");
                AbstractListTypeView view = (AbstractListTypeView) view(tags);
                assertEquals(2, tags.size());
                Type added = view.doAddAction(false);
                assertNotNull(added);
                assertEquals(3, tags.size());
                view.selectType(tags.get(0));
                view.doDeleteAction();
                assertEquals(2, tags.size());
                assertTrue(xml(), xml().indexOf("<tag>one</tag>") < 0);
            }
        });
    }

    private static java.util.List find(java.awt.Container container, Class kind) {
        java.util.List found = new java.util.Vector();
        for (int i = 0; i < container.getComponentCount(); i++) {
            java.awt.Component component = container.getComponent(i);
            if (kind.isInstance(component)) {
                found.add(component);
            }
            if (component instanceof java.awt.Container) {
                found.addAll(find((java.awt.Container) component, kind));
            }
        }
        return found;
    }

    private static javax.swing.AbstractButton button(java.awt.Container container, String text) {
        java.util.List buttons = find(container, javax.swing.AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            javax.swing.AbstractButton button = (javax.swing.AbstractButton) buttons.get(i);
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void factoryFollowsTheStyle() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() {
                assertTrue(view(child("level")) instanceof SimpleTypeNumericSpinnerView);
                assertTrue(view(child("count")) instanceof SimpleTypeNumericView);
                assertTrue(view(child("size")) instanceof SimpleTypeRadioView);
                assertTrue(view(child("color")) instanceof SimpleTypeComboView);
                assertTrue(view(child("active")) instanceof SimpleTypeBooleanView);
                assertTrue(view(child("tag")) instanceof SimpleTypeTableListView);
                // the root uses tabs for its non-simple children
                ComplexGroupView root = (ComplexGroupView) view(_root);
                assertEquals(child("tag"), root.getSelectedTabType());
                root.setSelectedTab(child("contact"));
                assertEquals(child("contact"), root.getSelectedTabType());
            }
        });
    }

    @Test
    public void pickedValuesReachTheModel() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // number field
                SimpleType count = (SimpleType) child("count");
                SimpleTypeNumericView countView = (SimpleTypeNumericView) view(count);
                ((JTextComponent) countView.getEditorField()).setText("42");
                countView.populateModel();
                assertEquals("42", count.getValue());
                count.setValue("5");
                assertEquals("5", ((JTextComponent) countView.getEditorField()).getText());
                // spinner
                SimpleType level = (SimpleType) child("level");
                SimpleTypeNumericSpinnerView levelView = (SimpleTypeNumericSpinnerView) view(level);
                javax.swing.JSpinner spinner = (javax.swing.JSpinner) levelView.getEditorComponent();
                assertEquals(new Integer(7), spinner.getValue());
                spinner.setValue(new Integer(9));
                assertEquals("9", level.getValue());
                // boolean as radio buttons
                SimpleType active = (SimpleType) child("active");
                button((SimpleTypeBooleanView) view(active), "No").doClick();
                assertEquals("false", active.getValue());
                // enumeration as radio buttons
                SimpleType size = (SimpleType) child("size");
                button((SimpleTypeRadioView) view(size), "L").doClick();
                assertEquals("L", size.getValue());
                assertTrue(xml(), xml().contains("<size>L</size>"));
                assertTrue(xml(), xml().contains("<level>9</level>"));
                assertTrue(xml(), xml().contains("<active>false</active>"));
            }
        });
    }

    @Test
    public void checkBoxAndComboWriteTheModel() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType active = (SimpleType) child("active");
                SimpleTypeBooleanView activeView = (SimpleTypeBooleanView) view(active);
                javax.swing.JCheckBox box = (javax.swing.JCheckBox) activeView.getEditorField();
                assertTrue(box.isSelected());
                box.doClick();
                assertEquals("false", active.getValue());
                active.setValue("true");
                assertTrue(box.isSelected());

                SimpleType color = (SimpleType) child("color");
                SimpleTypeComboView colorView = (SimpleTypeComboView) view(color);
                javax.swing.JComboBox combo = (javax.swing.JComboBox) colorView.getEditorComponent();
                assertEquals("green", combo.getSelectedItem());
                combo.setSelectedItem("blue");
                colorView.populateModel();
                assertEquals("blue", color.getValue());
                assertTrue(xml(), xml().contains("<color>blue</color>"));
                color.setValue("red");
                assertEquals("red", combo.getSelectedItem());
            }
        });
    }

    @Test
    public void brokenValueIsMarkedAndRequiredFieldsColoured() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType code = (SimpleType) child("code");
                SimpleTypeStringView view = (SimpleTypeStringView) view(code);
                JTextComponent field = (JTextComponent) view.getEditorField();
                javax.swing.border.Border original = view.getEditorComponent().getBorder();
                code.setValue("ABCDE");
                assertTrue(code.hasValidationError());
                assertNotSame(original, view.getEditorComponent().getBorder());
                code.setValue("ABC");
                assertTrue(!code.hasValidationError());
                assertSame(original, view.getEditorComponent().getBorder());
                // required and optional fields
                assertEquals(_dom.getSchemaRequiredFieldColor(), field.getBackground());
                SimpleTypeStringView note = (SimpleTypeStringView) view(child("note"));
                assertEquals(_dom.getOptionalFieldColor(), note.getEditorField().getBackground());
                assertNotNull("optional check box", note._optionalCheckBox);
            }
        });
    }

    @Test
    public void tableListAddsAndDeletes() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType tags = (ListType) child("tag");
                SimpleTypeTableListView view = (SimpleTypeTableListView) view(tags);
                assertEquals(2, view.getDataTable() == null ? -1 : ((javax.swing.JTable) view.getDataTable()).getRowCount());
                button(view, "New").doClick();
                assertEquals(3, tags.size());
                assertEquals(3, ((javax.swing.JTable) view.getDataTable()).getRowCount());
                view.selectType(tags.get(2));
                assertSame(tags.get(2), view.getSelectedType());
                button(view, "Up").doClick();
                assertEquals(1, tags.indexOf(view.getSelectedType()));
                button(view, "Delete").doClick();
                assertEquals(2, tags.size());
                assertEquals(2, ((javax.swing.JTable) view.getDataTable()).getRowCount());
                assertTrue(xml(), xml().contains("<tag>one</tag>") && xml().contains("<tag>two</tag>"));
            }
        });
    }

    @Test
    public void choiceSwitchesItsAlternative() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                Type contact = child("contact");
                ComplexGroupView view = (ComplexGroupView) view(contact);
                javax.swing.JComboBox combo = (javax.swing.JComboBox) view.getEditorComponent();
                assertEquals("email", ((com.brirelin.core.ui.ChoiceName) combo.getSelectedItem()).getTypeName());
                assertEquals(1, find(view, SimpleTypeStringView.class).size());
                combo.setSelectedIndex(1);
                assertEquals("phone", contact.getChoosenType().getName());
                SimpleTypeStringView phone = (SimpleTypeStringView) find(view, SimpleTypeStringView.class).get(0);
                assertSame(contact.getChoosenType(), phone.getModel());
                ((JTextComponent) phone.getEditorField()).setText("123");
                phone.populateModel();
                assertTrue(xml(), xml().contains("<phone>123</phone>"));
                assertTrue(xml(), xml().indexOf("<email>") < 0);
            }
        });
    }

    @Test
    public void layoutPlacesItsCellsAndPagingPages() throws Exception {
        open("form-layout.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ComplexGroupView view = (ComplexGroupView) view(_root);
                java.util.List labels = find(view, javax.swing.JTextArea.class);
                boolean found = false;
                for (int i = 0; i < labels.size(); i++) {
                    found |= "Your name".equals(((javax.swing.JTextArea) labels.get(i)).getText());
                }
                assertTrue("label cell", found);
                Visualizer name = TypeVisualizerFactory.getInstance().getVisualizer(child("name"), _root, false);
                assertNotNull(name);
                assertTrue(javax.swing.SwingUtilities.isDescendingFrom(((SimpleTypeStringView) name).getEditorComponent(), view));
                assertEquals(null, TypeVisualizerFactory.getInstance().getVisualizer(child("amount"), _root, false));
            }
        });
        TypeVisualizerFactory.getInstance().releaseCache(_root);
        open("form-paging.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                AbstractPagingView view = (AbstractPagingView) view(_root);
                assertEquals(0, view._selectedPageIndex);
                assertTrue(find(view._pageContentPanel, SimpleTypeStringView.class).size() == 1);
                view._nextButton.doClick();
                assertEquals(1, view._selectedPageIndex);
                SimpleTypeNumericView count = (SimpleTypeNumericView) find(view._pageContentPanel, SimpleTypeNumericView.class).get(0);
                assertSame(child("count"), count.getModel());
                view._previousButton.doClick();
                assertEquals(0, view._selectedPageIndex);
            }
        });
    }
}
