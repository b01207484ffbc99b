package com.brirelin.swing.ui.visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brirelin.swing.ui.visualizers.FormFactoryTest.find;
import static com.brirelin.swing.ui.visualizers.FormFactoryTest.onEdt;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.VirtualType;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.layout.ActionTabPlaf;
import com.brirelin.swing.ui.visualizers.FormFactoryTest.EdtTask;
import com.brirelin.swing.ui.wrapper.JAXJTabbedPane;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * The form's tab lists, durations, abstract simple types, packed group-list columns and XUI
 * formula virtual types, on small documents of its own.
 */
public class FormLeftoversTest {
    private Document _dom;
    private Type _root;
    private JFrame _frame;

    private static URL resource(String name) {
        return FormLeftoversTest.class.getResource("/form/" + name);
    }

    private void open(String xsd, String xml, String xui) throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(resource(xsd), resource(xml),
                xui == null ? null : resource(xui), null);
        _root = _dom.getRootType();
    }

    @After
    public void release() throws Exception {
        onEdt(new EdtTask() {
            public void run() {
                if (_frame != null) {
                    _frame.dispose();
                }
                if (_root != null) {
                    TypeVisualizerFactory.getInstance().releaseCache(_root);
                }
            }
        });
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

    private void show(Component component) {
        _frame = new JFrame();
        _frame.getContentPane().add(new JScrollPane(component));
        _frame.setSize(800, 600);
        _frame.setVisible(true);
        _frame.validate();
    }

    @Test
    public void tabListShowsItsItemsAsTabsThatDeleteTheirOwnItem() throws Exception {
        open("form.xsd", "form.xml", "form-tabs.xui");
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ListType persons = (ListType) child("person");
                AbstractListTypeView view = (AbstractListTypeView) view(persons);
                List panes = find(view, JAXJTabbedPane.class);
                assertEquals(1, panes.size());
                JAXJTabbedPane pane = (JAXJTabbedPane) panes.get(0);
                assertTrue(pane.getUI() instanceof ActionTabPlaf);
                assertEquals(2, pane.getTabCount());
                assertSame(persons.get(1), pane.getTabTypeAt(1));
                // selecting a tab selects its item; showing tab after tab leaves the items visible
                pane.setSelectedIndex(1);
                assertSame(persons.get(1), view.getSelectedType());
                pane.setSelectedIndex(0);
                assertTrue(persons.get(1).isRenderable());
                // the new button adds a tab
                view.doAddAction(false);
                assertEquals(3, persons.size());
                assertEquals(3, pane.getTabCount());
                // the action button on the first tab deletes the first item, whichever tab is selected
                show(view);
                pane.doLayout();
                JButton close = null;
                List buttons = find(pane, JButton.class);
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
                assertEquals(2, persons.size());
                assertEquals("Carol", ((SimpleType) persons.get(0).getDirectChild("first")).getValue());
                assertEquals(2, pane.getTabCount());
                assertTrue(xml(), xml().indexOf("Bob") < 0);
                // a hidden item loses its tab
                ((AbstractView) view(persons.get(0))).setVisible(false);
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
                assertEquals("P1D", field.getText());
                field.setText("P2DT3H");
                view.populateModel();
                assertEquals("P2DT3H", period.getValue());
                assertTrue(xml(), xml().contains("<period>P2DT3H</period>"));
                period.setValue("PT5M");
                assertEquals("PT5M", field.getText());
                assertEquals(1, find(view, JTextComponent.class).size());
                // a value that breaks the type is marked until it is mended
                javax.swing.border.Border original = field.getBorder();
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
                assertTrue(amount.isAbstract());
                SimpleTypeComboView view = (SimpleTypeComboView) view(amount);
                JComboBox combo = (JComboBox) find(view, JComboBox.class).get(0);
                assertEquals("euro", ((com.brirelin.core.ui.ChoiceName) combo.getSelectedItem()).getTypeName());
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
        _dom = DOMBuilder.getInstance().createDocument(FormLeftoversTest.class.getResource("/model/shapes.xsd"),
                FormLeftoversTest.class.getResource("/model/shapes.xml"), null, null);
        _root = _dom.getRootType();
        onEdt(new EdtTask() {
            public void run() throws Exception {
                ComplexGroupView view = (ComplexGroupView) view(child("background"));
                JComboBox combo = (JComboBox) view.getEditorComponent();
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
                show(view);
                JTable table = (JTable) view.getDataTable();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    String title = String.valueOf(table.getColumnModel().getColumn(column).getHeaderValue());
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
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(form.getWidth(),
                        form.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                form.paint(image.getGraphics());
                assertEquals("80", label.getText());
                // each entry of a matching group has its own, a new one too
                ListType persons = (ListType) child("person");
                assertEquals("Bob (50)", ((SimpleType) persons.get(0).getDirectChild("label")).getValue());
                Type added = ((AbstractListTypeView) view(persons)).doAddAction(false);
                assertTrue(added.getDirectChild("label") instanceof VirtualType);
                assertEquals(1, find(form, FormulaVisualizerView.class).size());
                assertTrue(xml(), xml().indexOf("label") < 0);
                // the group list's table shows it in its column
                JTable table = (JTable) ((AbstractListTypeView) view(persons)).getDataTable();
                assertSame(persons.get(0).getDirectChild("label"), table.getValueAt(0, 2));
            }
        });
    }
}
