/*
 * Drives a Macroplayer's actions against an order document, running each action on the event
 * thread. Edits made while recording are undone and redone one step at a time or all at once, and
 * the results are checked through document values and the position field. Save and load go through
 * a real file chooser: runWithFile starts the action without waiting, polls for the showing
 * chooser, approves the file and then lets the event thread catch up. A second player loads the
 * saved recording into a fresh document and replays it to the same serialized XML.
 */
package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Models;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tools > Macro recorder: the first commit's Macroplayer on an open document records value
 * edits, undoes and redoes them, and saves and loads a recording.
 */
public class MacroplayerTest {

    /**
     * Waits for the action to finish on the event thread; an action that opened a modal dialog
     * would block here until that dialog closed.
     */
    private static void run(final Action action) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(this, 0, "test"));
            }
        });
    }

    /** Runs an action that opens a file chooser and chooses the file in it. */
    private static void runWithFile(final Action action, File file) throws Exception {
        // invokeLater is used because the action shows a modal chooser and does not return until
        // it closes, and the test thread must stay free to find and approve it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(this, 0, "test"));
            }
        });
        final JFileChooser chooser = waitForChooser();
        final File chosen = file;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selecting and approving on the event thread runs inside the chooser's modal loop
                // and closes the chooser.
                chooser.setSelectedFile(chosen);
                chooser.approveSelection();
            }
        });
        // An empty task queued behind the action. Once it has run, the event thread has moved past
        // the action that opened the chooser, so the save or load has finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    private static JFileChooser waitForChooser() throws Exception {
        // Polls for about ten seconds (100 rounds of 100 ms) over showing dialogs, returning the
        // first chooser found in one of them.
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof JDialog && windows[w].isShowing()) {
                    JFileChooser chooser = (JFileChooser) find((Container) windows[w], JFileChooser.class);
                    if (chooser != null) {
                        return chooser;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser showing");
    }

    /**
     * Depth-first search, returning the first match in component order, or null if there is none.
     */
    private static Component find(Container container, Class kind) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (kind.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Macroplayer create(final Document dom) throws Exception {
        // The player is built on the event thread, and the one-slot array carries it out of the
        // runnable.
        final Macroplayer[] player = new Macroplayer[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                player[0] = new Macroplayer(dom);
            }
        });
        return player[0];
    }

    @Test
    public void recordsUndoesRedoesSavesAndLoads() throws Exception {
        Document dom = Models.open("order", true);
        Macroplayer recorder = create(dom);
        // Recording starts before three edits: two value changes and a new tag.
        run(recorder.getRecordAction());
        Models.simple(dom, "/order/customer").setValue("Fritz");
        Models.simple(dom, "/order/note").setValue("leave at door");
        ((ListType) dom.getType("/order/tag")).addNewChild();
        // After the three recorded steps, the position field is expected to read r!3/3.
        assertEquals("r!3/3", recorder.getCurrentPosTF().getText());

        // Undo runs backwards. The first undo removes the new tag, leaving 2 tags; the second puts
        // the note back to ring twice and moves the position field to 1/3.
        run(recorder.getUndoAction());
        assertEquals(2, ((ListType) dom.getType("/order/tag")).size());
        run(recorder.getUndoAction());
        assertEquals("ring twice", Models.simple(dom, "/order/note").getValue());
        assertEquals("1/3", recorder.getCurrentPosTF().getText());
        // Redo all replays both undone steps, bringing back the note and the third tag.
        run(recorder.getRedoAllAction());
        assertEquals("leave at door", Models.simple(dom, "/order/note").getValue());
        assertEquals(3, ((ListType) dom.getType("/order/tag")).size());
        // The document after all three steps, which the replay on the fresh document must
        // reproduce.
        String recorded = dom.serialize(false).toString();

        File file = File.createTempFile("recording", ".xml");
        // The temporary file is deleted at once, so the save has to create it; the exists check
        // then shows that it did.
        file.delete();
        file.deleteOnExit();
        runWithFile(recorder.getSaveAction(), file);
        assertTrue(file.exists());

        Document fresh = Models.open("order", true);
        Macroplayer player = create(fresh);
        runWithFile(player.getLoadAction(), file);
        // After loading, the fresh player's field reads 0/3, compared with 1/3 for the recorder
        // after two undos.
        assertEquals("0/3", player.getCurrentPosTF().getText());
        // loading into the recorder replaces its recorded steps in the list too
        runWithFile(recorder.getLoadAction(), file);
        assertEquals(3, ((JList) find(recorder, JList.class)).getModel().getSize());
        // Replaying every loaded step on the fresh document yields the recorded XML. Undoing all
        // of them returns the customer to its starting value, Anna Muster.
        run(player.getRedoAllAction());
        assertEquals(recorded, fresh.serialize(false).toString());
        run(player.getUndoAllAction());
        assertEquals("Anna Muster", Models.simple(fresh, "/order/customer").getValue());
    }
}
