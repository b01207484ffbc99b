/*
 * Builds the editor panel in a visible frame on a library document before each test and tears it
 * down after, then checks that the navigation tree, the workspace and the serialized XML agree.
 * Every Swing call goes through onEDT, which runs a Callable on the event dispatch thread and
 * rethrows its exception on the test thread. Edits go through the tree's context menu: run selects
 * nodes and clicks the item with the given command, and assertInStep compares the tree's titles,
 * the titles parsed from the serialized text and the list type's entries. Other tests swap in the
 * shop and dialog layouts, or drive the error bar, the macro player, focus and search.
 */
package com.brirelin.swing.ui.editor;

import static com.brirelin.swing.ui.editor.Windows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.ValidationChangeEvent;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.ui.tools.search.TypeSearchTreeResultProcessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The editor panel on a library of three books: the navigation tree mirrors the document, a
 * selected node shows its view, and after every edit of the tree's context menu the tree and the
 * serialized XML list the same books in the same order.
 */
public class EditorPanelTest {

    /**
     * All three are rebuilt for each test by open and released by close; tests that swap the
     * document replace _panel, and close then releases the new one.
     */
    private Document _dom;
    private AbstractEditorPanel _panel;
    private JFrame _frame;

    @Before
    public void open() throws Exception {
        // The library layout decides which views are shown; library names the root element.
        _dom = DOMBuilder.getInstance().createDocument(getClass().getResource("/editor/library.xsd"),
                getClass().getResource("/editor/library.xml"), getClass().getResource("/editor/library.xui"), "library");
        onEDT(() -> {
            _panel = new AbstractEditorPanel(_dom);
            _frame = new JFrame("editor panel");
            _frame.getContentPane().add(_panel, BorderLayout.CENTER);
            // The frame is shown because several tests wait for keyboard focus, which only a
            // showing window can take.
            _frame.setSize(900, 700);
            _frame.setVisible(true);
            return null;
        });
    }

    @After
    public void close() throws Exception {
        onEDT(() -> {
            // A context menu opened by a simulated right click may still be showing; clearing the
            // selected path closes it before the frame is disposed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            _panel.release();
            _frame.dispose();
            return null;
        });
    }

    /**
     * Runs the job on the event dispatch thread and returns its result. A checked exception from
     * the job is caught there and rethrown here. Errors such as assertion failures pass that catch
     * and reach invokeAndWait, which wraps them in InvocationTargetException, so they fail the
     * test as well.
     */
    private static <T> T onEDT(Callable<T> job) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = job.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        // The cast is unchecked; a wrong T only fails where the caller uses the value.
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private TreeNode root() {
        return (TreeNode) _panel.getTreeModel().getRoot();
    }

    private TreeNode bookList() {
        // In the library layout the root's child 0 is the address and child 1 the list of books;
        // each helper below rests on that order.
        return (TreeNode) root().getChildAt(1);
    }

    private TreeNode book(int index) {
        return (TreeNode) bookList().getChildAt(index);
    }

    private static String title(Type book) {
        return ((SimpleType) book.getDirectChild("title")).getValue();
    }

    /** The titles as the tree lists them. */
    private List<String> treeTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < bookList().getChildCount(); i++) {
            // The titles are read from each node's type, so this shows the tree's order and not
            // the document's.
            titles.add(title(book(i).getType()));
        }
        return titles;
    }

    /** The titles as the serialized document lists them. */
    private List<String> xmlTitles() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        org.w3c.dom.Document xml = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(_dom.serialize(true).toString())));
        NodeList books = xml.getElementsByTagName("book");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < books.getLength(); i++) {
            // The first title element of each book is read; an added empty book gives an empty
            // string, which the expected lists write as "".
            titles.add(((org.w3c.dom.Element) books.item(i)).getElementsByTagName("title").item(0).getTextContent());
        }
        return titles;
    }

    private void assertInStep(String... titles) throws Exception {
        List<String> expected = java.util.Arrays.asList(titles);
        assertEquals(expected, onEDT(() -> treeTitles()));
        assertEquals(expected, xmlTitles());
        onEDT(() -> {
            ListType list = (ListType) bookList().getType();
            // Each list entry must be the very type behind the node at the same index, and node
            // names follow position: index 0 is Book 1, index 1 is Book 2, and so on after every
            // move.
            for (int i = 0; i < list.size(); i++) {
                assertSame(list.get(i), book(i).getType());
                assertEquals("Book " + (i + 1), book(i).getVisualName());
            }
            return null;
        });
    }

    /** Selects the nodes and runs the context menu item with the given command. */
    private void run(String command, TreeNode... nodes) throws Exception {
        onEDT(() -> {
            NavigationTree tree = _panel.getNavigationTree();
            // Several paths let REMOVE_NODES act on more than one node at once.
            TreePath[] paths = new TreePath[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                paths[i] = new TreePath(nodes[i].getPath());
            }
            tree.setSelectionPaths(paths);
            // The menu is built for the first node only, while the selection holds all of them.
            // The item must exist and be enabled, so a disabled command fails the check rather
            // than being skipped.
            JMenuItem item = item(new DefaultPopUpMenu(tree, nodes[0]), command);
            assertNotNull(command, item);
            assertTrue(command, item.isEnabled());
            item.doClick();
            return null;
        });
    }

    private static JMenuItem item(DefaultPopUpMenu menu, String command) {
        for (Component component : menu.getComponents()) {
            // Items are matched by action command, not by label; null comes back when no item has
            // the command.
            if (component instanceof JMenuItem && command.equals(((JMenuItem) component).getActionCommand())) {
                return (JMenuItem) component;
            }
        }
        return null;
    }

    @Test
    public void treeMirrorsTheDocumentAndTheSelectedNodeShowsItsView() throws Exception {
        onEDT(() -> {
            assertSame(_dom, _panel.getDOM());
            assertSame(_panel, _dom.getEditor());
            assertEquals("library", root().getVisualName());
            // The root has two children, the address and the list of books.
            assertEquals(2, root().getChildCount());
            TreeNode address = (TreeNode) root().getChildAt(0);
            assertEquals("address", address.getVisualName());
            // the optional address gets a check box; it is not in the instance
            assertTrue(address.showCheckBox());
            assertFalse(address.isCheckBoxSelected());
            assertEquals("Book", bookList().getVisualName());
            assertFalse(bookList().showCheckBox());
            // Before any selection the workspace shows the root.
            assertSame(_panel.getWorkspace().getLastVisualizedType(), _dom.getRootType());

            _panel.getNavigationTree().setSelectionPath(new TreePath(book(1).getPath()));
            Type second = book(1).getType();
            assertSame(second, _panel.getWorkspace().getLastVisualizedType());
            boolean shown = false;
            for (Object view : TypeVisualizerFactory.getInstance().getAllVisualizers(second)) {
                // A type can have several visualizers; the book counts as shown if any one of them
                // is inside the workspace.
                shown |= SwingUtilities.isDescendingFrom((Component) view, _panel.getWorkspace());
            }
            assertTrue("the second book's view is in the workspace", shown);

            // highlighting marks the node without showing another type
            _panel.highlightNode(address);
            assertSame(address, _panel.getNavigationTree().getSelectionPath().getLastPathComponent());
            assertSame(second, _panel.getWorkspace().getLastVisualizedType());

            // Clearing the workbench leaves no type visualized.
            _panel.clearWorkbench();
            assertNull(_panel.getWorkspace().getLastVisualizedType());
            return null;
        });
        // Browsing alone changes nothing: the original three books remain in their order.
        assertInStep("Moby Dick", "Emma", "Walden");
    }

    @Test
    public void checkBoxWritesTheOptionalPart() throws Exception {
        // The optional address is written only once its check box is ticked.
        assertFalse(_dom.serialize(true).toString().contains("<address"));
        onEDT(() -> {
            ((TreeNode) root().getChildAt(0)).setIsCheckBoxSelected(true);
            return null;
        });
        assertTrue(_dom.serialize(true).toString().contains("<address"));
    }

    @Test
    public void listEditsKeepTreeAndDocumentInStep() throws Exception {
        // Adding after the first book inserts an empty entry at index 1, and that new entry
        // becomes the visualized type.
        run(NavigationTree.ADD_NODE_AFTER, onEDT(() -> book(0)));
        assertInStep("Moby Dick", "", "Emma", "Walden");
        assertSame(onEDT(() -> book(1).getType()), _panel.getWorkspace().getLastVisualizedType());

        run(NavigationTree.REMOVE_NODE, onEDT(() -> book(1)));
        assertInStep("Moby Dick", "Emma", "Walden");

        // Copying the last book appends its copy, so Walden appears twice.
        run(NavigationTree.COPY_NODE, onEDT(() -> book(2)));
        assertInStep("Moby Dick", "Emma", "Walden", "Walden");

        run(NavigationTree.REMOVE_NODES, onEDT(() -> book(2)), onEDT(() -> book(3)));
        assertInStep("Moby Dick", "Emma");

        run(NavigationTree.ADD_NODE_BEFORE, onEDT(() -> book(0)));
        assertInStep("", "Moby Dick", "Emma");

        // ADD_NODE on the list itself appends an empty entry at the end.
        run(NavigationTree.ADD_NODE, onEDT(() -> bookList()));
        assertInStep("", "Moby Dick", "Emma", "");

        run(NavigationTree.ADD_NODE, onEDT(() -> bookList()));
        assertInStep("", "Moby Dick", "Emma", "", "");
        // five books at most: no more adding
        onEDT(() -> {
            _panel.getNavigationTree().setSelectionPath(new TreePath(bookList().getPath()));
            // Five entries are now present, and the add item is disabled at that count.
            assertFalse(item(new DefaultPopUpMenu(_panel.getNavigationTree(), bookList()), NavigationTree.ADD_NODE).isEnabled());
            return null;
        });
    }

    /** Whether Delete is enabled on the book in the tree's context menu and in the list's view. */
    private boolean[] deleteEnabled(TreeNode book) throws Exception {
        // Selects the book, asks the list view to update its buttons for row 0, and then reads
        // both the tree's remove item and the view's delete action, so both reflect the current
        // count.
        return onEDT(() -> {
            NavigationTree tree = _panel.getNavigationTree();
            tree.setSelectionPath(new TreePath(book.getPath()));
            com.brirelin.swing.ui.visualizers.AbstractListTypeView view = (com.brirelin.swing.ui.visualizers.AbstractListTypeView)
                    TypeVisualizerFactory.getInstance().getVisualizer(bookList().getType()).getImplementation();
            view.handleButtonEnabling(0);
            return new boolean[] {item(new DefaultPopUpMenu(tree, book), NavigationTree.REMOVE_NODE).isEnabled(),
                    view.getDeleteAction().isEnabled()};
        });
    }

    @Test
    public void deleteIsOfferedAboveMinOccursOnly() throws Exception {
        run(NavigationTree.REMOVE_NODE, onEDT(() -> book(2)));
        assertInStep("Moby Dick", "Emma");
        // With two books left, above the minimum, both places offer to delete.
        org.junit.Assert.assertArrayEquals(new boolean[] {true, true}, deleteEnabled(onEDT(() -> book(1))));
        run(NavigationTree.REMOVE_NODE, onEDT(() -> book(1)));
        // one book is the schema's minOccurs: neither the tree nor the view offers to delete it
        org.junit.Assert.assertArrayEquals(new boolean[] {false, false}, deleteEnabled(onEDT(() -> book(0))));
        assertInStep("Moby Dick");
    }

    @Test
    public void moveAndSortKeepTreeAndDocumentInStep() throws Exception {
        // The move commands are given as literal strings; moving the second book up swaps it with
        // the first.
        run("MOVE_UP", onEDT(() -> book(1)));
        assertInStep("Emma", "Moby Dick", "Walden");
        run("MOVE_DOWN", onEDT(() -> book(1)));
        assertInStep("Emma", "Walden", "Moby Dick");
        onEDT(() -> {
            // the first entry cannot move up, the last not down
            NavigationTree tree = _panel.getNavigationTree();
            tree.setSelectionPath(new TreePath(book(0).getPath()));
            assertFalse(item(new DefaultPopUpMenu(tree, book(0)), "MOVE_UP").isEnabled());
            tree.setSelectionPath(new TreePath(book(2).getPath()));
            assertFalse(item(new DefaultPopUpMenu(tree, book(2)), "MOVE_DOWN").isEnabled());
            return null;
        });
        // Both sorts order by title: descending gives Walden, Moby Dick, Emma, and ascending
        // reverses that.
        run(NavigationTree.SORT_DES, onEDT(() -> bookList()));
        assertInStep("Walden", "Moby Dick", "Emma");
        run(NavigationTree.SORT_ASC, onEDT(() -> bookList()));
        assertInStep("Emma", "Moby Dick", "Walden");
    }

    /** Opens the tree's context menu on the node as a right click does. */
    private JMenuItem popUpItem(TreeNode node, String command) throws Exception {
        // Unlike run, this sends a right-button press with the popup trigger set at a point inside
        // the row, so the tree builds and shows its own menu; the showing menu is then read from
        // the selection manager's path.
        return onEDT(() -> {
            NavigationTree tree = _panel.getNavigationTree();
            TreePath path = new TreePath(node.getPath());
            tree.setSelectionPath(path);
            java.awt.Rectangle bounds = tree.getPathBounds(path);
            tree.processMouseEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
            MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
            assertTrue("a context menu is showing", shown.length > 0 && shown[0] instanceof DefaultPopUpMenu);
            return item((DefaultPopUpMenu) shown[0], command);
        });
    }

    @Test
    public void pasteItemFollowsTheClipBoardAndPastesTheContent() throws Exception {
        // Nothing has been copied yet, so paste is disabled.
        assertFalse(popUpItem(onEDT(() -> book(2)), NavigationTree.PASTE_CONTENT).isEnabled());
        JMenuItem copy = popUpItem(onEDT(() -> book(0)), NavigationTree.COPY_CONTENT);
        onEDT(() -> {
            copy.doClick();
            return null;
        });
        // a book's content does not fit the library
        assertFalse(popUpItem(onEDT(() -> root()), NavigationTree.PASTE_CONTENT).isEnabled());
        JMenuItem paste = popUpItem(onEDT(() -> book(2)), NavigationTree.PASTE_CONTENT);
        assertTrue(paste.isEnabled());
        onEDT(() -> {
            paste.doClick();
            return null;
        });
        assertInStep("Moby Dick", "Emma", "Moby Dick");
        // The whole content is pasted, not only the title: the third book now carries the first
        // book's year as well.
        assertEquals("1851", onEDT(() -> ((SimpleType) book(2).getType().getDirectChild("year")).getValue()));
    }

    @Test
    public void errorBarButtonFocusesTheFieldOfTheError() throws Exception {
        SimpleType year = onEDT(() -> (SimpleType) book(1).getType().getDirectChild("year"));
        onEDT(() -> {
            // An invalid value puts an error on the error bar, and its focus button is then
            // clicked.
            year.setValue("abc");
            return null;
        });
        clickErrorFocusButton();
        Component owner = null;
        // Focus moves later than the click; this polls up to 50 times at 100 ms, about five
        // seconds, and the assertion below names the last owner if focus never arrives.
        for (int i = 0; i < 50; i++) {
            owner = onEDT(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            if (owner != null && isInShownViewOf(year, owner)) {
                break;
            }
            Thread.sleep(100);
        }
        Type second = onEDT(() -> book(1).getType());
        assertSame(second, _panel.getWorkspace().getLastVisualizedType());
        assertSame(second, onEDT(() -> ((TreeNode) _panel.getNavigationTree().getSelectionPath().getLastPathComponent()).getType()));
        assertTrue("focus in the year field, not " + owner, owner != null && isInShownViewOf(year, owner));
    }

    /** With the books edited in dialogs, the button opens the dialog of the book that holds the error. */
    @Test
    public void errorBarButtonOpensTheDialogOfTheErroneousBook() throws Exception {
        // The dialog layout edits each book in a dialog rather than in the workspace.
        Document dialogs = DOMBuilder.getInstance().createDocument(getClass().getResource("/editor/library.xsd"),
                getClass().getResource("/editor/library.xml"), getClass().getResource("/editor/library-dialog.xui"), "library");
        onEDT(() -> {
            // The old panel is removed and released before the new one replaces it, so the old
            // tree no longer follows a document.
            _frame.getContentPane().remove(_panel);
            _panel.release();
            _panel = new AbstractEditorPanel(dialogs);
            _frame.getContentPane().add(_panel, BorderLayout.CENTER);
            _frame.validate();
            return null;
        });
        SimpleType year = onEDT(() -> (SimpleType) book(1).getType().getDirectChild("year"));
        onEDT(() -> {
            year.setValue("abc");
            return null;
        });
        clickErrorFocusButton();
        // The error button must open a modal dialog; the wait returns the first one found.
        JDialog dialog = Windows.waitFor(JDialog.class, d -> d.isModal());
        boolean showsYear = onEDT(() -> {
            for (Object view : TypeVisualizerFactory.getInstance().getAllVisualizers(year)) {
                if (SwingUtilities.isDescendingFrom((Component) view, dialog)) {
                    return true;
                }
            }
            return false;
        });
        onEDT(() -> {
            // The dialog is disposed before the assertion, so a failure does not leave a modal
            // dialog open.
            dialog.dispose();
            return null;
        });
        assertTrue("the dialog shows the year of the second book", showsYear);
    }

    /** Clicks the error bar's button that focuses the shown error. */
    private void clickErrorFocusButton() throws Exception {
        ErrorMessageStatusBar bar = Windows.find(_panel, ErrorMessageStatusBar.class).get(0);
        JButton focusButton = onEDT(() -> {
            // The focus button sits east in the bar's BorderLayout, and it is enabled only while
            // an error can be focused.
            JButton button = (JButton) ((BorderLayout) bar.getLayout()).getLayoutComponent(BorderLayout.EAST);
            assertTrue("the error can be focused", button.isEnabled());
            return button;
        });
        onEDT(() -> {
            // A click event is dispatched straight to the button, in place of a real mouse click.
            focusButton.dispatchEvent(new MouseEvent(focusButton, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    public void errorBarAfterAllResolvedShowsOnlyNewErrors() throws Exception {
        ErrorMessageStatusBar bar = Windows.find(_panel, ErrorMessageStatusBar.class).get(0);
        javax.swing.JComboBox combo = Windows.find(bar, javax.swing.JComboBox.class).get(0);
        onEDT(() -> {
            ((SimpleType) book(0).getType().getDirectChild("year")).setValue("abc");
            // The resolved-all event is sent by hand after the first error, so the error added
            // after it must be the only entry in the combo box.
            bar.validationChanged(new ValidationChangeEvent(_dom, ValidationChangeEvent.RESOLVED_ALL, null));
            ((SimpleType) book(1).getType().getDirectChild("year")).setValue("xyz");
            assertEquals(1, combo.getItemCount());
            return null;
        });
    }

    @Test
    public void releasedTreeNoLongerHearsTheOpenDocument() throws Exception {
        int[] heard = new int[1];
        // An anonymous subclass counts each property change it receives; after release, an edit to
        // the document must not reach it.
        NavigationTree tree = onEDT(() -> new NavigationTree(_panel, java.util.Collections.singletonList(_dom.getRootType())) {
            public void propertyChange(java.beans.PropertyChangeEvent event) {
                heard[0]++;
            }
        });
        onEDT(() -> {
            tree.release();
            ((SimpleType) _dom.getRootType().getDirectChild("name")).setValue("Town Library");
            return null;
        });
        assertEquals(0, heard[0]);
    }

    /**
     * Shows the shop, whose form lays out code (focusIndex 2), qty (1) and colour (no index).
     */
    private void openShop() throws Exception {
        Document shop = DOMBuilder.getInstance().createDocument(getClass().getResource("/editor/shop.xsd"),
                getClass().getResource("/editor/shop.xml"), getClass().getResource("/editor/shop.xui"), "shop");
        onEDT(() -> {
            _frame.getContentPane().remove(_panel);
            _panel.release();
            _panel = new AbstractEditorPanel(shop);
            _frame.getContentPane().add(_panel, BorderLayout.CENTER);
            _frame.validate();
            return null;
        });
    }

    /** Gives the component the focus and waits until it has it. */
    private static void focus(Component component) throws Exception {
        // Focus requests complete later; waitUntil polls until the component owns the focus.
        onEDT(() -> component.requestFocusInWindow());
        waitUntil(() -> onEDT(() -> component.isFocusOwner()));
    }

    /** The shown text field whose text is the given one. */
    private javax.swing.text.JTextComponent field(String text) throws Exception {
        javax.swing.text.JTextComponent found = null;
        for (javax.swing.text.JTextComponent field : Windows.find(_panel.getWorkspace(), javax.swing.text.JTextComponent.class)) {
            // When several fields share the text, the last one wins; null comes back when none
            // match.
            found = text.equals(field.getText()) ? field : found;
        }
        return found;
    }

    @Test
    public void selectingANodeWithFocusInAnIndexedFieldShowsItsForm() throws Exception {
        openShop();
        // AB-123 is the code field, which has a focus index.
        focus(field("AB-123"));
        TreeNode first = onEDT(() -> {
            // The first child of the root's first child is the first item, whose form the
            // workspace must then show.
            TreeNode item = (TreeNode) root().getChildAt(0).getChildAt(0);
            _panel.getNavigationTree().setSelectionPath(new TreePath(item.getPath()));
            return item;
        });
        assertSame(first.getType(), _panel.getWorkspace().getLastVisualizedType());
        assertEquals("apple", shownText((SimpleType) first.getType().getDirectChild("name")));
    }

    @Test
    public void tabFromAFieldWithoutFocusIndexReachesTheFirstIndexedField() throws Exception {
        openShop();
        // green is the colour field, which has no index; moving on must land on qty, whose index 1
        // is the lowest.
        focus(field("green"));
        javax.swing.text.JTextComponent qty = field("3");
        onEDT(() -> {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            return null;
        });
        waitUntil(() -> onEDT(() -> qty.isFocusOwner()));
    }

    /**
     * True only when the component lies in a view of the type that is itself inside the workspace,
     * so a view of the type shown anywhere else does not count.
     */
    private boolean isInShownViewOf(Type type, Component component) throws Exception {
        return onEDT(() -> {
            for (Object view : TypeVisualizerFactory.getInstance().getAllVisualizers(type)) {
                if (SwingUtilities.isDescendingFrom((Component) view, _panel.getWorkspace())
                        && SwingUtilities.isDescendingFrom(component, (Component) view)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void macroUndoOfListEditsKeepsTheOtherEntries() throws Exception {
        com.brirelin.swing.ui.tools.Macroplayer player = onEDT(() -> new com.brirelin.swing.ui.tools.Macroplayer(_dom));
        onEDT(() -> {
            player.getRecordAction().actionPerformed(null);
            return null;
        });
        // Both list edits go through the tree menu while the player records.
        run(NavigationTree.REMOVE_NODE, onEDT(() -> book(0)));
        // the new entry's table row goes into cell editing
        run(NavigationTree.ADD_NODE, onEDT(() -> bookList()));
        // Two undos revert the add and then the remove; the empty call after each lets events
        // already queued on the dispatch thread run first.
        for (int i = 0; i < 2; i++) {
            onEDT(() -> {
                player.getUndoAction().actionPerformed(null);
                return null;
            });
            onEDT(() -> null);
        }
        assertInStep("Moby Dick", "Emma", "Walden");
    }

    @Test
    public void addedEntryIsEditedInTheShownTable() throws Exception {
        // sorting builds the list's table anew; the added entry's cell edit must not stay open
        // in the table it replaced and later overwrite the entry in that row
        run(NavigationTree.SORT_ASC, onEDT(() -> bookList()));
        run(NavigationTree.ADD_NODE, onEDT(() -> bookList()));
        // The empty call lets the cell edit that the add started run before the next edit.
        onEDT(() -> null);
        run(NavigationTree.REMOVE_NODE, onEDT(() -> book(3)));
        run(NavigationTree.COPY_NODE, onEDT(() -> book(2)));
        onEDT(() -> null);
        run(NavigationTree.ADD_NODE, onEDT(() -> bookList()));
        onEDT(() -> null);
        // Ascending order gives Emma, Moby Dick, Walden; the first added entry is removed again,
        // the copy of Walden follows Walden, and the last add appends an empty entry.
        assertInStep("Emma", "Moby Dick", "Walden", "Walden", "");
    }

    @Test
    public void macroUndoOfAPasteShowsTheRestoredValues() throws Exception {
        com.brirelin.swing.ui.tools.Macroplayer player = onEDT(() -> new com.brirelin.swing.ui.tools.Macroplayer(_dom));
        onEDT(() -> {
            player.getRecordAction().actionPerformed(null);
            return null;
        });
        run(NavigationTree.COPY_CONTENT, onEDT(() -> book(0)));
        run(NavigationTree.PASTE_CONTENT, onEDT(() -> book(2)));
        SimpleType title = onEDT(() -> (SimpleType) book(2).getType().getDirectChild("title"));
        assertEquals("Moby Dick", shownText(title));
        onEDT(() -> {
            player.getUndoAction().actionPerformed(null);
            return null;
        });
        // Undo restores Walden, and the shown field must show it rather than the pasted title.
        assertEquals("Walden", shownText(title));
    }

    @Test
    public void typingKeepsTheTreesExpandedRows() throws Exception {
        SimpleType name = onEDT(() -> (SimpleType) _dom.getRootType().getDirectChild("name"));
        // The field is looked up before typing, while the root's form is the one shown.
        javax.swing.text.JTextComponent field = shownField(name);
        onEDT(() -> {
            NavigationTree tree = _panel.getNavigationTree();
            tree.setSelectionPath(new TreePath(root().getPath()));
            int rows = tree.getRowCount();
            assertTrue("the books are expanded", tree.isExpanded(new TreePath(bookList().getPath())));
            // a typed key marks the document changed, leaving the field writes the value
            field.setCaretPosition(field.getDocument().getLength());
            field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_S, 's'));
            field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, 's'));
            field.dispatchEvent(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
            // The caret was put at the end, so the typed s gives City Librarys.
            assertEquals("City Librarys", name.getValue());
            assertTrue(_dom.getController().isDirty());
            // An unchanged row count and the still expanded list show that the tree was not
            // rebuilt collapsed.
            assertEquals(rows, tree.getRowCount());
            assertTrue("the books stay expanded", tree.isExpanded(new TreePath(bookList().getPath())));
            assertSame(root(), tree.getSelectionPath().getLastPathComponent());
            return null;
        });
    }

    /** The text of the shown field of a simple type. */
    private String shownText(SimpleType type) throws Exception {
        return shownField(type).getText();
    }

    /** The shown field of a simple type. */
    private javax.swing.text.JTextComponent shownField(SimpleType type) throws Exception {
        // Picks the first view of the type that is inside the workspace; its first text component
        // is the field.
        java.awt.Container shown = onEDT(() -> {
            for (Object view : TypeVisualizerFactory.getInstance().getAllVisualizers(type)) {
                if (SwingUtilities.isDescendingFrom((Component) view, _panel.getWorkspace())) {
                    return (java.awt.Container) view;
                }
            }
            return null;
        });
        return Windows.find(shown, javax.swing.text.JTextComponent.class).get(0);
    }

    @Test
    public void treeMenuBuildsARecursion() throws Exception {
        // The tree document has no layout file.
        Document tree = DOMBuilder.getInstance().createDocument(getClass().getResource("/form/tree.xsd"),
                getClass().getResource("/form/tree.xml"), null, "tree");
        AbstractEditorPanel panel = onEDT(() -> {
            AbstractEditorPanel p = new AbstractEditorPanel(tree);
            // Placed east of the existing panel, so both share the frame; the finally releases
            // this extra panel, and close releases the other one.
            _frame.getContentPane().add(p, BorderLayout.EAST);
            return p;
        });
        try {
            onEDT(() -> {
                // The root's first child's first child is the node whose menu offers to build the
                // recursion.
                TreeNode inner = (TreeNode) ((TreeNode) ((TreeNode) panel.getTreeModel().getRoot()).getChildAt(0)).getChildAt(0);
                panel.getNavigationTree().setSelectionPath(new TreePath(inner.getPath()));
                item(new DefaultPopUpMenu(panel.getNavigationTree(), inner), NavigationTree.ADD_RECURSIVE_NODE).doClick();
                assertTrue(inner.getType().hasRecursionBeenBuilt());
                return null;
            });
            // The serialized text must contain a nested node with an empty label, indented as
            // serialize writes it.
            assertTrue(tree.serialize(true).toString(), tree.serialize(true).toString().contains("<node>\n      <label/>"));
        } finally {
            onEDT(() -> {
                panel.release();
                return null;
            });
        }
    }

    @Test
    public void searchResultsMoveTheSelectionInTheirOrder() throws Exception {
        onEDT(() -> {
            NavigationTree tree = _panel.getNavigationTree();
            TypeSearchTreeResultProcessor processor = new TypeSearchTreeResultProcessor(tree);
            // The results come out of list order, the third book, then the first, then the list,
            // and each one processed must become the selection at once.
            Type[] results = {book(2).getType(), book(0).getType(), bookList().getType()};
            for (int i = 0; i < results.length; i++) {
                processor.process(results[i]);
                assertSame(results[i], ((TreeNode) tree.getSelectionPath().getLastPathComponent()).getType());
            }
            return null;
        });
    }
}
