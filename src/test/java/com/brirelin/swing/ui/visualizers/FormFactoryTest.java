/*
 * Builds documents from schema, instance and XUI resources under /form or /model. It asks
 * TypeVisualizerFactory for each type's view in the root's context and drives those views on the
 * event thread. Most tests change a view's editor and call populateModel, or set a model value,
 * and then compare model values, editor texts and the document serialized to XML. _dom and _root
 * are set by open or by a direct createDocument call, and _frame by show or by a test; the @After
 * release disposes that frame and releases the factory's cache for the root. onEdt rethrows a
 * task's failure on the test thread, and tests that open modal dialogs start a watcher thread
 * first, because the event task that opens a dialog does not return until it closes.
 */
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
import com.brirelin.core.type.VirtualType;
import com.brirelin.swing.ui.layout.ActionTabPlaf;
import com.brirelin.swing.ui.wrapper.JAXJTabbedPane;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Opens small documents of its own and drives the views the factory makes for them.
 */
public class FormFactoryTest {
    /**
     * A rule action an XUI button names; it records its calls.
     */
    public static class RecordingAction implements com.brirelin.core.rule.Action {
        /**
         * Static, so calls are seen no matter which instance the form runs; the layout test clears
         * it just before the click.
         */
        static java.util.List calls = new java.util.Vector();

        /**
         * Records the source type's name and the command joined by a colon, such as form:cmd.
         */
        public void actionPerformed(Type source, String commandName) {
            calls.add(source.getName() + ":" + commandName);
        }
    }

    /**
     * JUnit makes a new instance for each test, so these fields start out null every time.
     */
    private Document _dom;
    private Type _root;
    /**
     * Disposed by release after the test if it is set.
     */
    private JFrame _frame;

    /**
     * Like Runnable, but allowed to throw checked exceptions.
     */
    interface EdtTask {
        void run() throws Exception;
    }

    static void onEdt(final EdtTask task) throws Exception {
        // Exceptions and errors are caught inside the event task and kept. That way they reach the
        // test thread unwrapped, instead of as an InvocationTargetException.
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
        // At most one of the two slots is set, because the task stops at its first throw.
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * Receives the dialog the watcher found.
     */
    interface DialogTask {
        void run(javax.swing.JDialog dialog);
    }

    /**
     * Watches for the (modal) dialog that the next step opens and runs the task on it on the EDT.
     */
    private static void whenDialogShows(final DialogTask task) {
        // A separate thread is needed because the event task that opens a modal dialog keeps the
        // test thread's invokeAndWait blocked until the dialog closes. The watcher therefore has
        // to be started before that task.
        Thread inspect = new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    java.awt.Window[] windows = java.awt.Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        // Takes the first showing JDialog, whichever dialog it is.
                        if (windows[w] instanceof javax.swing.JDialog && windows[w].isShowing()) {
                            final javax.swing.JDialog dialog = (javax.swing.JDialog) windows[w];
                            // The task is posted to the event thread, where it runs inside the
                            // dialog's modal loop.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    task.run(dialog);
                                }
                            });
                            return;
                        }
                    }
                    // Gives up silently after about ten seconds, or when interrupted.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so a watcher that never finds a dialog does not keep the JVM alive.
        inspect.setDaemon(true);
        inspect.start();
    }

    /**
     * Classpath resource under /form; returns null when it is missing.
     */
    private static URL resource(String name) {
        return FormFactoryTest.class.getResource("/form/" + name);
    }

    private void open(String xui) throws Exception {
        // The form schema and instance, with the given XUI, or with none when xui is null.
        open("form.xsd", "form.xml", xui);
    }

    private void open(String xsd, String xml, String xui) throws Exception {
        // The XUI URL stays null when no XUI name is given; null is also passed as the fourth
        // argument.
        _dom = DOMBuilder.getInstance().createDocument(resource(xsd), resource(xml),
                xui == null ? null : resource(xui), null);
        _root = _dom.getRootType();
    }

    @After
    public void release() throws Exception {
        // Nothing is released when no document was opened.
        if (_root != null) {
            onEdt(new EdtTask() {
                public void run() {
                    if (_frame != null) {
                        _frame.dispose();
                    }
                    // Releases the views cached for this root, so later tests get newly built
                    // views.
                    TypeVisualizerFactory.getInstance().releaseCache(_root);
                }
            });
        }
    }

    /**
     * Fails with the child's name when the root has no such direct child.
     */
    private Type child(String name) {
        Type type = _root.getDirectChild(name);
        assertNotNull("no child " + name, type);
        return type;
    }

    /**
     * The type's view in the root's context, made by the factory or taken from its cache.
     */
    private Visualizer view(Type type) {
        return TypeVisualizerFactory.getInstance().getVisualizer(type, _root);
    }

    /**
     * The current document as XML text, used for substring checks.
     */
    private String xml() throws Exception {
        return _dom.serialize(false).toString();
    }

    /**
     * Shows the component in a scroll pane inside an 800 by 600 frame and validates it, so it is
     * laid out and its children have bounds. The frame is kept in _frame so release disposes it.
     */
    private void show(Component component) {
        _frame = new JFrame();
        _frame.getContentPane().add(new JScrollPane(component));
        _frame.setSize(800, 600);
        _frame.setVisible(true);
        _frame.validate();
    }

    @Test
    public void abstractSimpleTypeRefreshesWhenASubtypeViewGoes() throws Exception {
        // abstract.xsd with its instance and no XUI.
        open("abstract.xsd", "abstract.xml", null);
        final SimpleTypeComboView[] view = new SimpleTypeComboView[1];
        // Split into three event tasks so that events queued by one step, such as revalidation,
        // are handled before the next step checks.
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // in the editor window
                _frame = new JFrame();
                _frame.getContentPane().add(new com.brirelin.swing.ui.editor.AbstractEditorPanel(_dom));
                _frame.setSize(800, 600);
                _frame.setVisible(true);
                _frame.validate();
                // The editor panel's first combo view. Choosing index 1 in its combo shows exactly
                // one numeric view.
                view[0] = (SimpleTypeComboView) find(_frame, SimpleTypeComboView.class).get(0);
                ((JComboBox) find(view[0], JComboBox.class).get(0)).setSelectedIndex(1);
                assertEquals(1, find(view[0], SimpleTypeNumericView.class).size());
            }
        });
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // a subtype with an attribute is shown as a tree node, not in the form
                ((JComboBox) find(view[0], JComboBox.class).get(0)).setSelectedIndex(2);
                // Choosing index 2 selects coins, and the numeric subview is removed from the
                // combo view.
                assertEquals("coins", child("amount").getChoosenType().getName());
                assertEquals(0, find(view[0], SimpleTypeNumericView.class).size());
            }
        });
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // the view is laid out again without the removed subtype view
                assertTrue(view[0].isValid());
            }
        });
    }

    @Test
    public void spinnerLeavesAValueThatIsNoNumber() throws Exception {
        // invalid.xml holds a level value that is not a number.
        open("form.xsd", "invalid.xml", "form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // Building the spinner view does not replace 2x5 in the model.
                assertTrue(view(child("level")) instanceof SimpleTypeNumericSpinnerView);
                assertEquals("2x5", ((SimpleType) child("level")).getValue());
            }
        });
    }

    @Test
    public void radioLabelAndDateTimeViewsShowTheModelsValue() throws Exception {
        open("form-views.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // the current code is invalid: its button leads, shown but disabled
                SimpleTypeRadioView code = (SimpleTypeRadioView) view(child("code"));
                // Button texts are joined with an underscore for each label, so Old_Cee_Eff means
                // three buttons with a label between each pair. Any other kind of component would
                // fail the cast.
                StringBuffer texts = new StringBuffer();
                Component[] parts = ((java.awt.Container) code.getEditorComponent()).getComponents();
                for (int i = 0; i < parts.length; i++) {
                    texts.append(parts[i] instanceof JLabel ? "_" : ((javax.swing.AbstractButton) parts[i]).getText());
                }
                assertEquals("Old_Cee_Eff", texts.toString());
                // Old is the first button: visible, disabled and selected, and in a group with all
                // three buttons.
                javax.swing.AbstractButton old = (javax.swing.AbstractButton) parts[0];
                assertTrue(old.isVisible() && !old.isEnabled() && old.isSelected());
                assertEquals(3, ((javax.swing.DefaultButtonModel) old.getModel()).getGroup().getButtonCount());
                // a value shown as a label
                SimpleTypeStringView name = (SimpleTypeStringView) view(child("name"));
                // After populateModel the label still shows the model's Alice.
                name.populateModel();
                assertEquals("Alice", name.getText());
                // a cleared date and time
                SimpleType stamp = (SimpleType) child("stamp");
                AbstractSimpleTypeView stampView = (AbstractSimpleTypeView) view(stamp);
                // A cleared value stays empty after populateModel, and a time-only value set
                // afterwards is shown exactly as set.
                stamp.setValue("");
                stampView.populateModel();
                assertEquals("", stamp.getValue());
                stamp.setValue("T09:45:00");
                assertEquals("T09:45:00", stampView.getText());
            }
        });
    }

    @Test
    public void transparentVisualizerPaintsItsIconOverAnyVisualizer() throws Exception {
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // A Visualizer proxy whose every method returns null is wrapped.
                Visualizer plain = (Visualizer) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[] {Visualizer.class}, new java.lang.reflect.InvocationHandler() {
                            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                                return null;
                            }
                        });
                java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                // One opaque red pixel, ARGB 0xffff0000.
                icon.setRGB(0, 0, 0xffff0000);
                TransparentVisualizer view = new TransparentVisualizer(plain, new javax.swing.ImageIcon(icon));
                view.setSize(10, 10);
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                // The pixel at the origin of the 10 by 10 image comes out red, so the icon is
                // painted over the wrapped view at its top left.
                view.paint(image.getGraphics());
                assertEquals(0xffff0000, image.getRGB(0, 0));
            }
        });
    }

    @Test
    public void factoryPicksTheViewOfEachType() throws Exception {
        // No XUI, so the factory picks each view from the type alone.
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
                // The same type in the same context gives the same cached instance, and the
                // two-argument call with false returns it too.
                Visualizer first = factory.getVisualizer(name, _root);
                assertSame(first, factory.getVisualizer(name, _root));
                assertSame(first, factory.getVisualizer(name, false));
                // A different context makes a second view, so two views are now cached for the
                // type.
                Visualizer other = factory.getVisualizer(name, name);
                assertNotSame(first, other);
                assertEquals(2, factory.getAllVisualizers(name).size());
                // Release empties the type's cache and marks the cached views released. The
                // three-argument lookup with false then returns null instead of making a new view.
                factory.releaseCache(name);
                assertEquals(0, factory.getAllVisualizers(name).size());
                assertTrue(first.isViewReleased());
                assertEquals(null, factory.getVisualizer(name, _root, false));
            }
        });
    }

    @Test
    public void readOnlyRadioButtonDropsClicksButKeepsFocusEvents() throws Exception {
        open("form.xui");
        final javax.swing.AbstractButton[] button = new javax.swing.AbstractButton[1];
        final boolean[] focused = new boolean[1];
        onEdt(new EdtTask() {
            public void run() {
                SimpleTypeBooleanView view = (SimpleTypeBooleanView) view(child("active"));
                // The view is made read-only before it is shown.
                view.setEditable(false);
                show(view);
                // The first focusable component is the radio button.
                button[0] = (javax.swing.AbstractButton) view.getFirstFocusableComponent();
                button[0].addFocusListener(new java.awt.event.FocusAdapter() {
                    public void focusGained(java.awt.event.FocusEvent e) {
                        focused[0] = true;
                    }
                });
                boolean selected = button[0].isSelected();
                // MOUSE_PRESSED and MOUSE_RELEASED are consecutive event ids, so the loop sends a
                // press and then a release.
                for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++) {
                    button[0].dispatchEvent(new MouseEvent(button[0], id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                }
                assertEquals(selected, button[0].isSelected());
                // Focus arrives as a later event, so focused is polled for up to five seconds
                // outside the event task.
                button[0].requestFocusInWindow();
            }
        });
        for (int i = 0; i < 50 && !focused[0]; i++) {
            Thread.sleep(100);
        }
        assertTrue(focused[0]);
    }

    @Test
    public void releasedPlugInViewReportsItselfReleased() throws Exception {
        open("form-plugin.xui");
        onEdt(new EdtTask() {
            public void run() {
                // form-plugin.xui wraps the name view in a plug-in whose implementation is the
                // string view.
                Visualizer plugIn = view(child("name"));
                assertTrue(plugIn.getImplementation() instanceof SimpleTypeStringView);
                // Releasing the root's cache also reaches the plug-in, which then reports itself
                // released.
                TypeVisualizerFactory.getInstance().releaseCache(_root);
                assertTrue(plugIn.isViewReleased());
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
                // The field starts with the instance's Alice.
                JTextComponent field = (JTextComponent) view.getEditorField();
                assertEquals("Alice", field.getText());
                // Going from field to model needs populateModel; going from model to field follows
                // setValue without it.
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
                // doAddAction, called with false, returns the new item, and the 2 tags become 3.
                Type added = view.doAddAction(false);
                assertNotNull(added);
                assertEquals(3, tags.size());
                // The first tag is selected and deleted, leaving 2, and its element one is gone
                // from the XML.
                view.selectType(tags.get(0));
                view.doDeleteAction();
                assertEquals(2, tags.size());
                assertTrue(xml(), xml().indexOf("<tag>one</tag>") < 0);
            }
        });
    }

    /**
     * Collects every match in depth-first order, including components below a component that
     * already matched, into a new list. The list is empty when nothing matches.
     */
    static java.util.List find(java.awt.Container container, Class kind) {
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

    /**
     * The first button in depth-first order whose text equals text; fails when there is none.
     */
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
        // With form.xui the style decides: level becomes a spinner, size radio buttons and tag a
        // table list.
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
                // The root's tabs start on tag, and setSelectedTab moves them to contact.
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
                // The text field needs populateModel, while the spinner's setValue and each
                // doClick below write the model at once.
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
                // The spinner holds a Long 7 taken from the model; an Integer 9 set into it is
                // written to the model as the string 9.
                assertEquals(Long.valueOf(7), spinner.getValue());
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
    public void spinnerShowsADocumentWithoutXml() throws Exception {
        // No instance: the document is built from the schema and XUI for the root element form.
        _dom = DOMBuilder.getInstance().createDocument(resource("form.xsd"), null, resource("form.xui"), "form");
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleTypeNumericSpinnerView view = (SimpleTypeNumericSpinnerView) view(child("level"));
                // a value beyond the int range
                ((SimpleType) child("level")).setValue("3000000000");
                // 3000000000 is above Integer.MAX_VALUE (2147483647); the view's text keeps it
                // exactly as it is.
                assertEquals("3000000000", view.getText());
            }
        });
    }

    @Test
    public void tableCellGivesAnAbsentOptionalPartItsValue() throws Exception {
        // The order model from /model, without XUI.
        _dom = DOMBuilder.getInstance().createDocument(FormFactoryTest.class.getResource("/model/order.xsd"),
                FormFactoryTest.class.getResource("/model/order.xml"), null, "order");
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                Type items = child("items").getDirectChild("item");
                javax.swing.JTable table = (javax.swing.JTable) ((AbstractListTypeView) view(items)).getDataTable();
                // Row 1's price column, looked up by header name. setValueAt writes a price
                // element that the XML then contains.
                table.setValueAt("3.00", 1, table.getColumnModel().getColumnIndex("price"));
                assertTrue(xml(), xml().contains("<price>3.00</price>"));
            }
        });
    }

    @Test
    public void timeInTheStylesFormatIsWrittenAsXmlTime() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType at = (SimpleType) child("at");
                SimpleTypeTimeView view = (SimpleTypeTimeView) view(at);
                JTextComponent field = (JTextComponent) view.getEditorField();
                // The time is shown as 10:15 and written with seconds: populateModel gives
                // 10:15:00, and a typed 11:20 gives 11:20:00.
                assertEquals("10:15", field.getText());
                view.populateModel();
                assertEquals("10:15:00", at.getValue());
                field.setText("11:20");
                view.populateModel();
                assertEquals("11:20:00", at.getValue());
            }
        });
    }

    @Test
    public void dateTimeWithoutTimeGetsMidnight() throws Exception {
        // Schema only, with no instance and no XUI.
        _dom = DOMBuilder.getInstance().createDocument(resource("form.xsd"), null, null, "form");
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType stamp = (SimpleType) child("stamp");
                SimpleTypeDateTimeView view = (SimpleTypeDateTimeView) view(stamp);
                ((JTextComponent) view.getEditorField()).setText("05.06.2022");
                // The day, month and year 05.06.2022 are written as 2022-06-05, with the time
                // 00:00:00 added.
                view.populateModel();
                assertEquals("2022-06-05T00:00:00", stamp.getValue());
            }
        });
    }

    @Test
    public void numberShownWithTheDecimalCommaIsWrittenWithAPoint() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType amount = (SimpleType) child("amount");
                SimpleTypeNumericView view = (SimpleTypeNumericView) view(amount);
                JTextComponent field = (JTextComponent) view.getEditorField();
                // Shown with a decimal comma, written with a point: 12,5 becomes 12.5 and a typed
                // 7,25 becomes 7.25.
                assertEquals("12,5", field.getText());
                view.populateModel();
                assertEquals("12.5", amount.getValue());
                field.setText("7,25");
                view.populateModel();
                assertEquals("7.25", amount.getValue());
                // grouped digits, typed at the end
                SimpleType count = (SimpleType) child("count");
                SimpleTypeNumericView countView = (SimpleTypeNumericView) view(count);
                // 12345 is shown grouped as 12.345, which is six characters, so caret position 6
                // is the end of the field.
                count.setValue("12345");
                javax.swing.JTextField countField = (javax.swing.JTextField) countView.getEditorField();
                assertEquals("12.345", countField.getText());
                countField.setCaretPosition(6);
                // keyPressed is called directly with the digit 1. After populateModel the model
                // still holds 12345, without the grouping point the field shows.
                countView.keyPressed(new java.awt.event.KeyEvent(countField, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
                        java.awt.event.KeyEvent.VK_1, '1'));
                countView.populateModel();
                assertEquals("12345", count.getValue());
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
                // The instance value is true. The check box click writes false at once, and
                // setting true in the model selects the box again.
                assertTrue(box.isSelected());
                box.doClick();
                assertEquals("false", active.getValue());
                active.setValue("true");
                assertTrue(box.isSelected());

                SimpleType color = (SimpleType) child("color");
                SimpleTypeComboView colorView = (SimpleTypeComboView) view(color);
                javax.swing.JComboBox combo = (javax.swing.JComboBox) colorView.getEditorComponent();
                // The combo needs populateModel to write blue, while setting red in the model
                // selects red in the combo directly.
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
                // The border before any error, later compared by identity.
                javax.swing.border.Border original = view.getEditorComponent().getBorder();
                // ABCDE fails validation and gets a different border; the valid ABC brings back
                // the very same border object.
                code.setValue("ABCDE");
                assertTrue(code.hasValidationError());
                assertNotSame(original, view.getEditorComponent().getBorder());
                code.setValue("ABC");
                assertTrue(!code.hasValidationError());
                assertSame(original, view.getEditorComponent().getBorder());
                // required and optional fields
                assertEquals(_dom.getSchemaRequiredFieldColor(), field.getBackground());
                // Field colours come from the document: the required code field uses the
                // schema-required colour, and the optional note uses the optional colour and has a
                // check box.
                SimpleTypeStringView note = (SimpleTypeStringView) view(child("note"));
                assertEquals(_dom.getOptionalFieldColor(), note.getEditorField().getBackground());
                assertNotNull("optional check box", note._optionalCheckBox);
            }
        });
    }

    @Test
    public void optionalCheckBoxShowsWhetherTheElementIsInTheDocument() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleTypeStringView note = (SimpleTypeStringView) view(child("note"));
                // The note element is absent at start, so the check box is clear and the field
                // disabled. One click enables the field and adds the element to the XML.
                assertTrue(xml(), !xml().contains("<note"));
                assertTrue(!note._optionalCheckBox.isSelected());
                assertTrue(!note.getEditorField().isEnabled());
                note._optionalCheckBox.doClick();
                assertTrue(note.getEditorField().isEnabled());
                assertTrue(xml(), xml().contains("<note"));
            }
        });
    }

    @Test
    public void invalidNumberOfTheInstanceShowsInItsField() throws Exception {
        open("form.xsd", "invalid.xml", null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType count = (SimpleType) child("count");
                JTextComponent field = (JTextComponent) ((SimpleTypeNumericView) view(count)).getEditorField();
                assertTrue(count.hasValidationError());
                // The broken value 20x1 from the instance is shown exactly as it is.
                assertEquals("20x1", field.getText());
                // what the user types is still checked
                field.setCaretPosition(4);
                // Caret position 4 is the end of the field. Typing 5 there is refused, so the text
                // stays unchanged.
                field.replaceSelection("5");
                assertEquals("20x1", field.getText());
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
                // Yields -1 when there is no table, so a missing table fails the count instead of
                // throwing.
                assertEquals(2, view.getDataTable() == null ? -1 : ((javax.swing.JTable) view.getDataTable()).getRowCount());
                button(view, "New").doClick();
                assertEquals(3, tags.size());
                assertEquals(3, ((javax.swing.JTable) view.getDataTable()).getRowCount());
                // The new third tag is moved up to index 1 and then deleted, which leaves one and
                // two.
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
                // The instance starts on email, shown with one string view.
                assertEquals("email", ((com.brirelin.core.ui.ChoiceName) combo.getSelectedItem()).getTypeName());
                assertEquals(1, find(view, SimpleTypeStringView.class).size());
                // Index 1 switches to phone and rebuilds the view with one string view on the
                // chosen type. Its text reaches the XML, and email leaves it.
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
                // Label cells are text areas, and one of them reads Your name.
                java.util.List labels = find(view, javax.swing.JTextArea.class);
                boolean found = false;
                for (int i = 0; i < labels.size(); i++) {
                    found |= "Your name".equals(((javax.swing.JTextArea) labels.get(i)).getText());
                }
                assertTrue("label cell", found);
                // With false, the lookup only finds views that already exist: name's view exists
                // and sits inside the form, while amount has none.
                Visualizer name = TypeVisualizerFactory.getInstance().getVisualizer(child("name"), _root, false);
                assertNotNull(name);
                assertTrue(javax.swing.SwingUtilities.isDescendingFrom(((SimpleTypeStringView) name).getEditorComponent(), view));
                assertEquals(null, TypeVisualizerFactory.getInstance().getVisualizer(child("amount"), _root, false));
                // a button cell naming a rule action runs it through GeneralActionListener
                RecordingAction.calls.clear();
                // The button cell runs RecordingAction once, with the root type form and the
                // command cmd.
                button(view, "Run").doClick();
                assertEquals(java.util.Arrays.asList(new String[] {"form:cmd"}), RecordingAction.calls);
            }
        });
        // The layout document's root is released here because open replaces _root, and release
        // after the test only reaches the paging root.
        TypeVisualizerFactory.getInstance().releaseCache(_root);
        open("form-paging.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                AbstractPagingView view = (AbstractPagingView) view(_root);
                // Page 0 holds the single string view. Next shows page 1 with the count view, and
                // previous returns to page 0.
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

    @Test
    public void groupListTableAddsEditsMovesSortsAndFlips() throws Exception {
        open("form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType persons = (ListType) child("person");
                AbstractListTypeView view = (AbstractListTypeView) view(persons);
                javax.swing.JTable table = (javax.swing.JTable) view.getDataTable();
                // 2 person rows and 2 columns; each cell holds the SimpleType itself, whose value
                // is read.
                assertEquals(2, table.getRowCount());
                assertEquals(2, table.getColumnCount());
                assertEquals("First name", table.getColumnModel().getColumn(0).getHeaderValue());
                assertEquals("Bob", ((SimpleType) table.getValueAt(0, 0)).getValue());
                // add and edit a cell through the cell editor
                button(view, "New").doClick();
                assertEquals(3, persons.size());
                // The table is fetched again after actions that can rebuild it.
                table = (javax.swing.JTable) view.getDataTable();
                assertEquals(3, table.getRowCount());
                // If the new row already has an active editor, it is stopped so that editCellAt
                // can start on row 2.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                assertTrue(table.editCellAt(2, 0));
                ((JTextComponent) table.getEditorComponent()).setText("Dan");
                // Stopping the editor writes Dan into the new person's first element and into the
                // XML.
                table.getCellEditor().stopCellEditing();
                assertEquals("Dan", ((SimpleType) persons.get(2).getDirectChild("first")).getValue());
                assertTrue(xml(), xml().contains("<first>Dan</first>"));
                // move up
                view.selectType(persons.get(2));
                // Dan moves from index 2 to index 1.
                button(view, "Up").doClick();
                assertEquals("Dan", ((SimpleType) persons.get(1).getDirectChild("first")).getValue());
                // sort by the first column (click on its header)
                javax.swing.table.JTableHeader header = table.getTableHeader();
                // A click at 5,5 falls on the first header column, after which the rows read Bob,
                // Carol, Dan.
                header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, false));
                java.util.List firsts = new java.util.Vector();
                for (int row = 0; row < table.getRowCount(); row++) {
                    firsts.add(((SimpleType) table.getValueAt(row, 0)).getValue());
                }
                assertEquals(java.util.Arrays.asList(new String[] {"Bob", "Carol", "Dan"}), firsts);
                // flip: the items become columns
                javax.swing.JButton flip = (javax.swing.JButton) view._list.getCorner(javax.swing.JScrollPane.UPPER_RIGHT_CORNER);
                // Once flipped, the 3 items become columns and the 2 fields become rows.
                flip.doClick();
                table = (javax.swing.JTable) view.getDataTable();
                assertTrue(view._list.isFlipped());
                assertEquals(3, table.getColumnCount());
                assertEquals(2, table.getRowCount());
                // each rebuild of the table makes a new flip button
                flip = (javax.swing.JButton) view._list.getCorner(javax.swing.JScrollPane.UPPER_RIGHT_CORNER);
                flip.doClick();
                assertTrue(!view._list.isFlipped());
                assertEquals(3, ((javax.swing.JTable) view.getDataTable()).getRowCount());
                // delete the selected row
                view.selectType(persons.get(0));
                // Deleting the first person leaves 2 persons and 2 rows.
                button(view, "Delete").doClick();
                assertEquals(2, persons.size());
                assertEquals(2, ((javax.swing.JTable) view.getDataTable()).getRowCount());
            }
        });
    }

    /**
     * Clicks the named button of the next modal dialog that shows up.
     */
    private static void answerNextDialog(final String buttonText) {
        // The watcher must be started before the event task that opens the dialog.
        whenDialogShows(new DialogTask() {
            public void run(javax.swing.JDialog dialog) {
                button(dialog.getContentPane(), buttonText).doClick();
            }
        });
    }

    @Test
    public void recursionIsCreatedAndDeletedThroughItsWrapper() throws Exception {
        // tree.xsd holds a node inside a node, and the root element is tree.
        _dom = DOMBuilder.getInstance().createDocument(resource("tree.xsd"), resource("tree.xml"), null, "tree");
        _root = _dom.getRootType();
        final javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
        onEdt(new EdtTask() {
            public void run() throws Exception {
                frame[0] = new javax.swing.JFrame();
                // The frame gets an editor panel but is never shown.
                frame[0].getContentPane().add(new com.brirelin.swing.ui.editor.AbstractEditorPanel(_dom));
                Type top = child("node");
                Type inner = top.getDirectChild("node");
                // The inner node's view is a RecursionWrapper, which is not built until
                // createRecursion is called.
                Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(inner, _root);
                assertTrue(view instanceof com.brirelin.swing.ui.wrapper.RecursionWrapper);
                com.brirelin.swing.ui.wrapper.RecursionWrapper wrapper = (com.brirelin.swing.ui.wrapper.RecursionWrapper) view;
                assertTrue(!inner.hasRecursionBeenBuilt());
                // Building the recursion gives the wrapper a group view, whose first string view
                // is the label.
                wrapper.createRecursion();
                assertTrue(inner.hasRecursionBeenBuilt());
                assertTrue(wrapper.getImplementation() instanceof ComplexGroupView);
                SimpleTypeStringView label = (SimpleTypeStringView) find(wrapper.getRecursionPanel(), SimpleTypeStringView.class).get(0);
                ((JTextComponent) label.getEditorField()).setText("inner");
                label.populateModel();
                assertTrue(xml(), xml().contains("<label>inner</label>"));
            }
        });
        // deleteRecursion in the next task opens a modal dialog. The watcher answers Yes, and only
        // then does that task return.
        answerNextDialog("Yes");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                Type inner = child("node").getDirectChild("node");
                com.brirelin.swing.ui.wrapper.RecursionWrapper wrapper = (com.brirelin.swing.ui.wrapper.RecursionWrapper)
                        TypeVisualizerFactory.getInstance().getVisualizer(inner, _root);
                // The wrapper is taken from the factory cache again in this second task.
                wrapper.deleteRecursion();
                assertTrue(!inner.hasRecursionBeenBuilt());
                // The recursion is gone, and so is the inner label from the XML.
                assertTrue(xml(), xml().indexOf("inner") < 0);
                frame[0].dispose();
            }
        });
    }

    @Test
    public void recursionReadFromTheInstanceShowsInItsWrapper() throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(FormFactoryTest.class.getResource("/model/folder.xsd"),
                FormFactoryTest.class.getResource("/model/folder.xml"), null, "folder");
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // The folder instance already holds the recursive part, so the wrapper's panel
                // shows linked without calling createRecursion.
                com.brirelin.swing.ui.wrapper.RecursionWrapper link = (com.brirelin.swing.ui.wrapper.RecursionWrapper) view(child("link"));
                java.util.List fields = find(link.getRecursionPanel(), SimpleTypeStringView.class);
                assertEquals("linked", ((SimpleTypeStringView) fields.get(0)).getText());
            }
        });
    }

    @Test
    public void groupListViewListsAndSelectsItsElements() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // as the context view's dialog uses it
                ListType persons = (ListType) child("person");
                // Built directly for the persons list, as the context view's dialog builds it.
                SimpleGroupListView list = new SimpleGroupListView(persons);
                assertEquals(2, ((javax.swing.JTable) list.getDataTable()).getRowCount());
                list.selectModel((com.brirelin.core.type.SimpleGroup) persons.get(1));
                assertSame(persons.get(1), list.getSelectedType());
                list.release();
            }
        });
    }

    @Test
    public void wholeFormShowsInAWindow() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                javax.swing.JFrame frame = new javax.swing.JFrame();
                try {
                    // The root view is put in a scroll pane in an 800 by 1000 frame and painted
                    // into an image of the same size, after which the persons list is showing.
                    frame.getContentPane().add(new javax.swing.JScrollPane((java.awt.Component) view(_root)));
                    frame.setSize(800, 1000);
                    frame.setVisible(true);
                    frame.validate();
                    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(800, 1000,
                            java.awt.image.BufferedImage.TYPE_INT_RGB);
                    frame.getContentPane().paint(image.getGraphics());
                    AbstractListTypeView persons = (AbstractListTypeView) view(child("person"));
                    assertTrue(persons.isShowing());
                } finally {
                    // The frame is disposed even when an assertion fails.
                    frame.dispose();
                }
            }
        });
    }

    @Test
    public void comboListAddsAndDeletesItems() throws Exception {
        open("form-combo.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // the combo list repaints the document's editor
                new com.brirelin.swing.ui.editor.AbstractEditorPanel(_dom);
                ListType tags = (ListType) child("tag");
                SimpleTypeListView view = (SimpleTypeListView) view(tags);
                // form-combo.xui shows the tags in a combo: 2 items at first, 3 after New.
                assertTrue(view.isUsingComboView());
                assertEquals(2, view._comboBox.getItemCount());
                button(view, "New").doClick();
                assertEquals(3, tags.size());
                assertEquals(3, view._comboBox.getItemCount());
                // Item 0 is selected and deleted, and its value one leaves the XML.
                view._comboBox.setSelectedIndex(0);
                button(view, "Delete").doClick();
                assertEquals(2, tags.size());
                assertTrue(xml(), xml().indexOf("<tag>one</tag>") < 0);
            }
        });
    }

    @Test
    public void multiColumnCodeSetAndEditDialog() throws Exception {
        open("form-codes.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                Visualizer color = view(child("color"));
                // form-codes.xui gives color a multi-column code-set combo.
                assertTrue(color instanceof CodeSetMultiColumComboBox);
                javax.swing.JComboBox combo = (javax.swing.JComboBox) ((AbstractView) color).getEditorComponent();
                assertTrue(combo.getRenderer() instanceof MultiColumnComboBoxRenderer);
                // The renderer component for item 1 holds two labels, one per column.
                java.awt.Component row = combo.getRenderer().getListCellRendererComponent(new javax.swing.JList(),
                        combo.getItemAt(1), 1, false, false);
                java.util.List columns = find((java.awt.Container) row, javax.swing.JLabel.class);
                assertEquals(2, columns.size());

                ListType persons = (ListType) child("person");
                AbstractListTypeView list = (AbstractListTypeView) view(persons);
                // The edit dialog built for person 1 holds one group view on that person; it is
                // disposed without ever being shown.
                javax.swing.JDialog dialog = list.getEditDialog(persons.get(1), null);
                java.util.List groups = find(dialog.getContentPane(), SimpleGroupView.class);
                assertEquals(1, groups.size());
                assertSame(persons.get(1), ((SimpleGroupView) groups.get(0)).getModel());
                dialog.dispose();
            }
        });
    }

    @Test
    public void datesTimesAndColoursFollowTheModel() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType shade = (SimpleType) child("shade");
                assertTrue(view(shade) instanceof SimpleTypeColorView);
                // Pairs of child name and value. Each value set into the model is shown unchanged
                // and written back unchanged by populateModel, and the name labels any failing
                // assertion.
                String[][] cases = {{"at", "08:30:00"}, {"stamp", "2021-01-31T08:30:00"},
                        {"shade", "#112233"}};
                for (int i = 0; i < cases.length; i++) {
                    SimpleType type = (SimpleType) child(cases[i][0]);
                    AbstractSimpleTypeView view = (AbstractSimpleTypeView) view(type);
                    type.setValue(cases[i][1]);
                    assertEquals(cases[i][0], cases[i][1], view.getText());
                    view.populateModel();
                    assertEquals(cases[i][0], cases[i][1], type.getValue());
                }
            }
        });
    }

    @Test
    public void panelModeShowsTheSelectedItemBelowTheTable() throws Exception {
        open("form-panel.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType persons = (ListType) child("person");
                AbstractListTypeView view = (AbstractListTypeView) view(persons);
                // The item panel is empty until an item is selected. It then holds one group view
                // for that item, which is replaced when the selection changes.
                assertEquals(0, view._itemPanel.getComponentCount());
                view.selectType(persons.get(1));
                java.util.List groups = find(view._itemPanel, SimpleGroupView.class);
                assertEquals(1, groups.size());
                assertSame(persons.get(1), ((SimpleGroupView) groups.get(0)).getModel());
                view.selectType(persons.get(0));
                groups = find(view._itemPanel, SimpleGroupView.class);
                assertSame(persons.get(0), ((SimpleGroupView) groups.get(0)).getModel());
            }
        });
    }

    @Test
    public void contextViewListsItsContextElements() throws Exception {
        open(null);
        // Stays -1 if the dialog did not hold exactly one group list.
        final int[] rows = {-1};
        final ContextView[] context = new ContextView[1];
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // A frame holding an editor panel, which is never shown.
                javax.swing.JFrame frame = new javax.swing.JFrame();
                frame.getContentPane().add(new com.brirelin.swing.ui.editor.AbstractEditorPanel(_dom));
                context[0] = new ContextView(true);
                context[0].setModel(child("person"));
                context[0].populateView();
            }
        });
        // Started before the click below, whose event task waits until Cancel closes the dialog.
        whenDialogShows(new DialogTask() {
            public void run(final javax.swing.JDialog dialog) {
                java.util.List lists = find(dialog.getContentPane(), SimpleGroupListView.class);
                if (lists.size() == 1) {
                    rows[0] = ((javax.swing.JTable) ((SimpleGroupListView) lists.get(0)).getDataTable()).getRowCount();
                }
                button(dialog.getContentPane(), "Cancel").doClick();
            }
        });
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // The context view shows a single button, and clicking it opens the dialog.
                java.util.List buttons = find(context[0], javax.swing.JButton.class);
                assertEquals(1, buttons.size());
                ((javax.swing.JButton) buttons.get(0)).doClick();
            }
        });
        // The dialog's list showed both persons.
        assertEquals(2, rows[0]);
    }

    @Test
    public void tabListShowsItsItemsAsTabsThatDeleteTheirOwnItem() throws Exception {
        open("form.xsd", "form.xml", "form-tabs.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType persons = (ListType) child("person");
                AbstractListTypeView view = (AbstractListTypeView) view(persons);
                // form-tabs.xui shows the persons as a single tabbed pane with action tabs, one
                // tab per person.
                List panes = find(view, JAXJTabbedPane.class);
                assertEquals(1, panes.size());
                JAXJTabbedPane pane = (JAXJTabbedPane) panes.get(0);
                assertTrue(pane.getUI() instanceof ActionTabPlaf);
                assertEquals(2, pane.getTabCount());
                assertSame(persons.get(1), pane.getTabTypeAt(1));
                // selecting a tab selects its item; showing tab after tab leaves the items visible
                pane.setSelectedIndex(1);
                // Selecting tab 1 selects person 1, and going back to tab 0 leaves person 1
                // renderable.
                assertSame(persons.get(1), view.getSelectedType());
                pane.setSelectedIndex(0);
                assertTrue(persons.get(1).isRenderable());
                // the new button adds a tab
                view.doAddAction(false);
                // New adds a third person and a third tab.
                assertEquals(3, persons.size());
                assertEquals(3, pane.getTabCount());
                // the action button on the first tab deletes the first item, whichever tab is selected
                show(view);
                // The view is shown and laid out so that the buttons on the tabs have bounds.
                pane.doLayout();
                JButton close = null;
                List buttons = find(pane, JButton.class);
                // Keeps the button that lies inside tab 0's bounds; if several do, the last one
                // found wins.
                for (int i = 0; i < buttons.size(); i++) {
                    JButton button = (JButton) buttons.get(i);
                    if (pane.getBoundsAt(0).contains(button.getBounds().getLocation())) {
                        close = button;
                    }
                }
                assertNotNull("no action button on the first tab", close);
                close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
                close.doClick();
                // Person 0, Bob, is deleted: Carol becomes first, 2 tabs are left, and Bob is gone
                // from the XML.
                assertEquals(2, persons.size());
                assertEquals("Carol", ((SimpleType) persons.get(0).getDirectChild("first")).getValue());
                assertEquals(2, pane.getTabCount());
                assertTrue(xml(), xml().indexOf("Bob") < 0);
                // a hidden item loses its tab
                ((AbstractView) view(persons.get(0))).setVisible(false);
                // Hiding the view of person 0, now Carol, removes her tab, and person 1 moves to
                // tab 0.
                assertEquals(1, pane.getTabCount());
                assertSame(persons.get(1), pane.getTabTypeAt(0));
            }
        });
    }

    @Test
    public void compositeTabsLeaveTheirTypesVisible() throws Exception {
        open("form.xsd", "form.xml", "form.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ComplexGroupView form = (ComplexGroupView) view(_root);
                // Selects tabs 2, 1 and 0 in that order, so the pane must have at least three
                // tabs.
                for (int i = 2; i >= 0; i--) {
                    form._tabbedPane.setSelectedIndex(i);
                }
                assertTrue(child("person").isRenderable());
                assertTrue(child("contact").isRenderable());
            }
        });
    }

    @Test
    public void childRepresentedAsTabIsHiddenAndShownAgain() throws Exception {
        open("form.xsd", "form.xml", "form-tabs.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ComplexGroupView form = (ComplexGroupView) view(_root);
                // With form-tabs.xui the root has a single tab, for contact. Hiding contact's view
                // removes it, and showing the view brings it back.
                assertEquals(1, form._tabbedPane.getTabCount());
                assertSame(child("contact"), form.getSelectedTabType());
                AbstractView contact = (AbstractView) TypeVisualizerFactory.getInstance().getVisualizer(child("contact"), _root);
                contact.setVisible(false);
                assertEquals(0, form._tabbedPane.getTabCount());
                contact.setVisible(true);
                assertEquals(1, form._tabbedPane.getTabCount());
            }
        });
    }

    @Test
    public void durationIsShownTypedAndWritten() throws Exception {
        open("form.xsd", "form.xml", null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                SimpleType period = (SimpleType) child("period");
                SimpleTypeDurationView view = (SimpleTypeDurationView) view(period);
                JTextComponent field = (JTextComponent) view.getEditorField();
                // P1D comes from the instance. A typed P2DT3H is written by populateModel, and
                // PT5M set in the model shows in the field.
                assertEquals("P1D", field.getText());
                field.setText("P2DT3H");
                view.populateModel();
                assertEquals("P2DT3H", period.getValue());
                assertTrue(xml(), xml().contains("<period>P2DT3H</period>"));
                period.setValue("PT5M");
                assertEquals("PT5M", field.getText());
                // The duration view has a single text component.
                assertEquals(1, find(view, JTextComponent.class).size());
                // a value that breaks the type is marked until it is mended
                javax.swing.border.Border original = field.getBorder();
                // 5 minutes breaks the type and changes the border; PT5M restores the very same
                // border object.
                period.setValue("5 minutes");
                assertTrue(field.getBorder() != original);
                period.setValue("PT5M");
                assertSame(original, field.getBorder());
            }
        });
    }

    @Test
    public void abstractSimpleTypeSwitchesItsAlternative() throws Exception {
        open("abstract.xsd", "abstract.xml", null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                Type amount = child("amount");
                // amount in abstract.xsd is abstract, and its combo starts on euro.
                assertTrue(amount.isAbstract());
                SimpleTypeComboView view = (SimpleTypeComboView) view(amount);
                JComboBox combo = (JComboBox) find(view, JComboBox.class).get(0);
                assertEquals("euro", ((com.brirelin.core.ui.ChoiceName) combo.getSelectedItem()).getTypeName());
                // Index 1 chooses dollar: one numeric view appears on it, its 7 reaches the XML,
                // and euro disappears.
                combo.setSelectedIndex(1);
                assertEquals("dollar", amount.getChoosenType().getName());
                List fields = find(view, SimpleTypeNumericView.class);
                assertEquals(1, fields.size());
                SimpleTypeNumericView dollar = (SimpleTypeNumericView) fields.get(0);
                assertSame(amount.getChoosenType(), dollar.getModel());
                ((JTextComponent) dollar.getEditorField()).setText("7");
                dollar.populateModel();
                assertTrue(xml(), xml().contains("<dollar>7</dollar>"));
                assertTrue(xml(), xml().indexOf("euro") < 0);
            }
        });
    }

    @Test
    public void abstractComplexTypeShowsAndSwitchesItsAlternative() throws Exception {
        // The shapes model, with null as the fourth argument.
        _dom = DOMBuilder.getInstance().createDocument(FormFactoryTest.class.getResource("/model/shapes.xsd"),
                FormFactoryTest.class.getResource("/model/shapes.xml"), null, null);
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ComplexGroupView view = (ComplexGroupView) view(child("background"));
                JComboBox combo = (JComboBox) view.getEditorComponent();
                // Gradient shows two string views. After choosing index 0, Solid, one view remains
                // and the XML names the type with xsi:type.
                assertEquals("Gradient", String.valueOf(combo.getSelectedItem()));
                assertEquals(2, find(view, SimpleTypeStringView.class).size());
                combo.setSelectedIndex(0);
                assertEquals("Solid", String.valueOf(combo.getSelectedItem()));
                assertEquals(1, find(view, SimpleTypeStringView.class).size());
                assertTrue(xml(), xml().contains("xsi:type=\"Solid\""));
            }
        });
    }

    @Test
    public void packedGroupListColumnsAreAsWideAsTheirTitles() throws Exception {
        open("form.xsd", "form.xml", null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                AbstractListTypeView view = (AbstractListTypeView) view(child("person"));
                // The view is shown so its columns are laid out and have widths.
                show(view);
                JTable table = (JTable) view.getDataTable();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    String title = String.valueOf(table.getColumnModel().getColumn(column).getHeaderValue());
                    // Each column must be wider than its title measured in the header font.
                    int titleWidth = table.getFontMetrics(table.getTableHeader().getFont()).stringWidth(title);
                    assertTrue(title + " " + table.getColumnModel().getColumn(column).getWidth(),
                            table.getColumnModel().getColumn(column).getWidth() > titleWidth);
                }
            }
        });
    }

    @Test
    public void xuiFormulaVirtualTypeShowsItsValueAndFollowsChanges() throws Exception {
        open("form.xsd", "form.xml", "form-virtual.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // form-virtual.xui adds a total that is a VirtualType and never reaches the XML;
                // the form shows it in one formula view reading 70.
                assertTrue(child("total") instanceof VirtualType);
                ComplexGroupView form = (ComplexGroupView) view(_root);
                List formulas = find(form, FormulaVisualizerView.class);
                assertEquals(1, formulas.size());
                FormulaVisualizerView view = (FormulaVisualizerView) formulas.get(0);
                assertSame(child("total"), view.getModel());
                JLabel label = (JLabel) view.getEditorComponent();
                assertEquals("70", label.getText());
                assertTrue(xml(), xml().indexOf("total") < 0);
                ((SimpleType) ((ListType) child("person")).get(0).getDirectChild("age")).setValue("50");
                // the view takes the new value when the form is painted next
                show(form);
                // After person 0's age is set to 50, the total shown changes from 70 to 80 once
                // the form is painted.
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(form.getWidth(),
                        form.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                form.paint(image.getGraphics());
                assertEquals("80", label.getText());
                // each entry of a matching group has its own, a new one too
                ListType persons = (ListType) child("person");
                // Each person has a virtual label as well, Bob (50) for person 0. A new person
                // gets its own, while the form still has one formula view and no label reaches the
                // XML.
                assertEquals("Bob (50)", ((SimpleType) persons.get(0).getDirectChild("label")).getValue());
                Type added = ((AbstractListTypeView) view(persons)).doAddAction(false);
                assertTrue(added.getDirectChild("label") instanceof VirtualType);
                assertEquals(1, find(form, FormulaVisualizerView.class).size());
                assertTrue(xml(), xml().indexOf("label") < 0);
                // the group list's table shows it in its column
                JTable table = (JTable) ((AbstractListTypeView) view(persons)).getDataTable();
                // Column 2 of the persons table holds person 0's label type itself.
                assertSame(persons.get(0).getDirectChild("label"), table.getValueAt(0, 2));
            }
        });
    }

    // Issue 24: table model, hint row, nested list cells, context dialog

    @Test
    public void listTableModelReportsTheInsertedRow() throws Exception {
        open(null);
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType tags = (ListType) child("tag");
                // A one-column model over the tags whose cells are the item types; setValueAt
                // ignores edits.
                AbstractListTypeTableModel model = new AbstractListTypeTableModel(tags) {
                    public int getColumnCount() {
                        return 1;
                    }

                    public String getColumnName(int column) {
                        return "tag";
                    }

                    public Object getValueAt(int row, int column) {
                        return getType(row);
                    }

                    public void setValueAt(Object value, int row, int col) {
                    }
                };
                // First and last row of the latest event, -1 until an event arrives.
                final int[] rows = {-1, -1};
                model.addTableModelListener(new javax.swing.event.TableModelListener() {
                    public void tableChanged(javax.swing.event.TableModelEvent e) {
                        rows[0] = e.getFirstRow();
                        rows[1] = e.getLastRow();
                    }
                });
                // Inserting at index 0 gives an event covering rows 0 to 0.
                tags.addNewChild(0);
                // The model listens to the document for changes, so it is removed right after the
                // insert.
                _dom.removeDOMChangeListener(model);
                assertEquals(0, rows[0]);
                assertEquals(0, rows[1]);
            }
        });
    }

    @Test
    public void hintOfASizedFieldGoesBelowTheField() throws Exception {
        open("form-hint.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // the XUI's initialization rule shows the hint
                SimpleTypeStringView name = (SimpleTypeStringView) view(child("name"));
                // The rule in form-hint.xui sets the hint text to Hint.
                assertEquals("Hint", name.getHintTextLabel().getText());
                com.jgoodies.forms.layout.FormLayout layout =
                        (com.jgoodies.forms.layout.FormLayout) name.getEditorComponentPanel().getLayout();
                // In the editor panel's FormLayout, the hint's row index is greater than the
                // editor's, which places the hint below the field.
                assertTrue(layout.getConstraints(name.getHintTextLabel()).gridY
                        > layout.getConstraints(name.getEditorComponent()).gridY);
            }
        });
    }

    @Test
    public void nestedListCellsOfATableGetAnEditor() throws Exception {
        open("keyed.xsd", "keyed.xml", "keyed.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                // a nested list under a list that no key selects
                JTable boxes = (JTable) ((AbstractListTypeView) view(child("box"))).getDataTable();
                // Row 0, column 1 of the boxes is a nested ListType. Its editor starts but is
                // disabled, and the edit is then cancelled.
                assertTrue(boxes.getValueAt(0, 1) instanceof ListType);
                assertTrue(boxes.editCellAt(0, 1));
                assertTrue(!boxes.getEditorComponent().isEnabled());
                boxes.getCellEditor().cancelCellEditing();
                // under a key list, after a text cell was edited
                JTable items = (JTable) ((AbstractListTypeView) view(child("item"))).getDataTable();
                // Item 0's text cell is edited and stopped first; column 1 then gets a ContextView
                // editor.
                assertTrue(items.editCellAt(0, 0));
                items.getCellEditor().stopCellEditing();
                assertTrue(items.editCellAt(0, 1));
                assertTrue(items.getEditorComponent() instanceof ContextView);
                // The context editor's value is not Pencil, yet stopping it leaves item 0's name
                // as Pencil.
                assertTrue(!"Pencil".equals(items.getCellEditor().getCellEditorValue()));
                items.getCellEditor().stopCellEditing();
                assertEquals("Pencil", ((SimpleType) ((ListType) child("item")).get(0).getDirectChild("name")).getValue());
            }
        });
    }

    @Test
    public void contextDialogOfAKeyListShowsBothButtons() throws Exception {
        open("keyed.xsd", "keyed.xml", "keyed.xui");
        final ContextView[] context = new ContextView[1];
        final String[] sides = new String[2];
        onEdt(new EdtTask() {
            public void run() throws Exception {
                _frame = new JFrame();
                _frame.getContentPane().add(new com.brirelin.swing.ui.editor.AbstractEditorPanel(_dom));
                context[0] = new ContextView(true);
                // The context is the part of item 0.
                context[0].setModel(((ListType) child("item")).get(0).getDirectChild("part"));
                context[0].populateView();
            }
        });
        whenDialogShows(new DialogTask() {
            public void run(final javax.swing.JDialog dialog) {
                List buttons = find(dialog.getContentPane(), JButton.class);
                for (int b = 0; b < buttons.size(); b++) {
                    JButton button = (JButton) buttons.get(b);
                    // 0 for Go to, 1 for Cancel, and -1 for any other button.
                    int which = "Go to".equals(button.getText()) ? 0
                            : "Cancel".equals(button.getText()) ? 1 : -1;
                    if (which >= 0) {
                        // The BorderLayout constraint, a String, of each button within its parent.
                        sides[which] = String.valueOf(((java.awt.BorderLayout) button
                                .getParent().getLayout()).getConstraints(button));
                    }
                }
                // Hiding the dialog ends its modal wait, so the click task below can return.
                dialog.setVisible(false);
            }
        });
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ((JButton) find(context[0], JButton.class).get(0)).doClick();
            }
        });
        // Go to sits at EAST and Cancel at WEST.
        assertEquals(java.awt.BorderLayout.EAST, sides[0]);
        assertEquals(java.awt.BorderLayout.WEST, sides[1]);
    }
}
