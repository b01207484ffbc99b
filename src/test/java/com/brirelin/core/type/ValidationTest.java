/*
 * Exercises validation of an order document: each test opens a model, registers a Recorder on the
 * document's ErrorController, then changes values and checks both the type's hasValidationError
 * flag and the last ValidationChangeEvent the controller sent. An occurring event carries an
 * Error, and the resolved event that follows must carry the very same Error instance, so the
 * checks rely on setting the bad value before the good one. Other tests cover required state,
 * adding and removing list entries, undo and paste, full validation, keyref integrity, messages
 * from rules and the ordering of errors.
 */
package com.brirelin.core.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirelin.core.dom.Document;
import com.brirelin.core.error.Error;

import java.util.Vector;

import org.junit.Test;

/**
 * Values that break their facets, missing required values and keyrefs without key give errors in
 * the ErrorController, which tells its ValidationChangeListeners; correcting them clears them.
 */
public class ValidationTest {

    /**
     * Keeps every event in arrival order, so last() is the most recent change; last() throws
     * NoSuchElementException if no event has arrived yet, since lastElement does so on an empty
     * Vector.
     */
    private static class Recorder implements ValidationChangeListener {
        Vector events = new Vector();

        public void validationChanged(ValidationChangeEvent event) {
            events.add(event);
        }

        ValidationChangeEvent last() {
            return (ValidationChangeEvent) events.lastElement();
        }
    }

    private Document _dom;
    private Recorder _recorder;

    /**
     * Must run first in each test, as it sets both fields; the recorder is added only after the
     * document is opened, so events raised while opening never reach it.
     */
    private void open(boolean withInstance) throws Exception {
        _dom = Models.open("order", withInstance);
        _recorder = new Recorder();
        _dom.getController().getErrorController().addValidationChangeListener(_recorder);
    }

    /** Sets the value and checks the error comes and goes. */
    private void assertRejected(String xpath, String bad, String good) {
        // The error must name this very type as holder with its own XPath location and the "error"
        // classification; the good value must then clear it, and the resolved event must carry the
        // same Error object as the occurring one, which ties the two events together.
        SimpleType type = Models.simple(_dom, xpath);
        type.setValue(bad);
        assertTrue(xpath + "=" + bad, type.hasValidationError());
        assertTrue(_recorder.last().isOccuring());
        Error error = _recorder.last().getError();
        assertSame(type, error.getErrorHolder());
        assertEquals(type.getXPathLocation(), error.getHolderXPath());
        assertEquals("error", error.getMessageClassification());
        type.setValue(good);
        assertFalse(xpath + "=" + good, type.hasValidationError());
        assertTrue(_recorder.last().isResolved());
        assertSame(error, _recorder.last().getError());
    }

    @Test
    public void eachFacetKindIsChecked() throws Exception {
        open(true);
        // One bad and one good value per facet kind; city fails both short and long, quantity 101
        // is above the maximum of 100 read below, and price 1234567 has seven digits against the
        // total of 6 while 12345.6 has six.
        assertRejected("/order/priority", "urgent", "low");
        assertRejected("/order/code", "AB-12", "ABC-12");
        assertRejected("/order/address/city", "B", "Bern");
        assertRejected("/order/address/city", "a name that is far too long", "Basel");
        assertRejected("/order/payment/card/number", "123", "1234123412341234");
        assertRejected("/order/items/item[1]/quantity", "101", "100");
        assertRejected("/order/items/item[1]/quantity", "0", "1");
        assertRejected("/order/items/item[1]/price", "1.234", "1.23");
        assertRejected("/order/items/item[1]/price", "1234567", "12345.6");
        assertRejected("/order/items/item[1]/price", "-1", "0");
        assertRejected("/order/date", "1st of May", "2024-05-01");
        assertRejected("/order/paid", "yes", "true");
        // Every good value in the pairs above cleared its error, so nothing is left in the
        // controller.
        assertFalse(_dom.getController().getErrorController().hasValidationErrors());
    }

    @Test
    public void facetsAreReadable() throws Exception {
        // Only schema facets are read here; an unset maximum length reads as -1 and an unset
        // exclusive bound as NaN.
        open(false);
        assertEquals(20, Models.simple(_dom, "/order/address/city").getMaxLength());
        assertEquals(-1, Models.simple(_dom, "/order/customer").getMaxLength());
        assertEquals(6, Models.simple(_dom, "/order/items/item/price").getTotalDigit());
        assertEquals(0.0, Models.simple(_dom, "/order/items/item/price").getMinInclValue(), 0.0);
        assertEquals(100.0, Models.simple(_dom, "/order/items/item/quantity").getMaxInclValue(), 0.0);
        assertTrue(Double.isNaN(Models.simple(_dom, "/order/items/item/quantity").getMaxExclValue()));
        assertTrue(Models.simple(_dom, "/order/items/item/quantity").isNumber());
        assertFalse(Models.simple(_dom, "/order/items/item/quantity").isFloatingNumber());
        assertTrue(Models.simple(_dom, "/order/items/item/price").isFloatingNumber());
        assertTrue(Models.simple(_dom, "/order/paid").isBoolean());
        assertTrue(Models.simple(_dom, "/order/date").isDate());
        assertTrue(Models.simple(_dom, "/order/customer").isString());
        assertEquals(42, Models.simple(_dom, "/order/items/item/quantity").getPrimitiveDataType());
        assertEquals("normal", Models.simple(_dom, "/order/priority").getDefaultValue());
        assertEquals("1.0", Models.simple(_dom, "/order/@version").getFixedValue());
        assertEquals(3, Models.simple(_dom, "/order/priority").getEnumeration().length);
        assertNull(Models.simple(_dom, "/order/customer").getEnumeration());
        // The regular expression is asked of the schema type, reached through getSchemaType and a
        // cast.
        assertTrue(((com.brirelin.core.schema.SchemaSimpleType) _dom.getType("/order/code").getSchemaType())
                .hasRegularExpression());
    }

    @Test
    public void missingRequiredValueIsAnErrorUntilGiven() throws Exception {
        // Opened without instance values, the required customer starts in error and is held in the
        // controller's error map under the type itself; setting an empty string again counts as
        // missing.
        open(false);
        SimpleType customer = Models.simple(_dom, "/order/customer");
        assertTrue(customer.hasValidationError());
        assertTrue(_dom.getController().getErrorController().getErrors().containsKey(customer));
        customer.setValue("Dora");
        assertFalse(customer.hasValidationError());
        customer.setValue("");
        assertTrue(customer.hasValidationError());

        // a required value inside an optional group counts once the group is written
        SimpleType street = Models.simple(_dom, "/order/address/street");
        // Street lies in the optional address, so it is not yet required; writing city and then
        // calling handleDynamicRequiredState makes it required and in error, and after the address
        // is made non-serializable the same call withdraws it; the call is needed after each
        // change.
        assertFalse(street.hasValidationError());
        Models.simple(_dom, "/order/address/city").setValue("Bern");
        TypeController.handleDynamicRequiredState(_dom.getType("/order/address"), false);
        assertTrue(street.hasValidationError());
        _dom.getType("/order/address").setSerializable(false);
        TypeController.handleDynamicRequiredState(_dom.getType("/order/address"), false);
        assertFalse(street.hasValidationError());
    }

    @Test
    public void applicationRequiredValueIsAnErrorUntilGiven() throws Exception {
        open(true);
        SimpleType note = Models.simple(_dom, "/order/note");
        // An empty note has no error until it is both serializable and application-required;
        // dropping the application-required flag clears the error again.
        note.setValue("");
        assertFalse(note.hasValidationError());
        note.setSerializable(true);
        note.setApplicationRequired(true);
        assertTrue(note.hasValidationError());
        note.setApplicationRequired(false);
        assertFalse(note.hasValidationError());
    }

    @Test
    public void listEntriesBringAndTakeTheirErrors() throws Exception {
        open(true);
        ListType items = (ListType) _dom.getType("/order/items/item");
        // A new entry is not checked when added; only validateAll reports its empty name and id,
        // and removing the entry takes both errors with it.
        Type entry = items.addNewChild();
        assertFalse(((SimpleType) entry.getDirectChild("name")).hasValidationError());
        _dom.getController().getErrorController().validateAll();
        assertTrue(((SimpleType) entry.getDirectChild("name")).hasValidationError());
        assertTrue(((SimpleType) entry.getDirectChild("id")).hasValidationError());
        items.removeChild(entry);
        assertFalse(_dom.getController().getErrorController().hasValidationErrors());

        // a value restored by undo or written by paste is checked again
        Models.simple(_dom, "/order/items/item[2]/quantity").setValue("1000");
        items.removeChild(items.get(1));
        assertFalse(_dom.getController().getErrorController().hasValidationErrors());
        _dom.getUndoManager().undo();
        assertTrue(Models.simple(_dom, "/order/items/item[2]/quantity").hasValidationError());
        _dom.getClipBoard().copy(items.get(0));
        _dom.getClipBoard().paste(items.get(1), null, false, false);
        assertFalse(_dom.getController().getErrorController().hasValidationErrors());

        // the editing type is no part of the document: no errors, no undo step, no change
        SimpleType template = (SimpleType) items.getEditingType().getDirectChild("name");
        final Vector steps = new Vector();
        _dom.getUndoManager().addUndoableEditListener(new javax.swing.event.UndoableEditListener() {
            public void undoableEditHappened(javax.swing.event.UndoableEditEvent e) {
                steps.add(e.getEdit());
            }
        });
        template.setValue("");
        template.setValue("x");
        template.setValue("");
        assertFalse(template.hasValidationError());
        assertEquals(0, steps.size());
    }

    @Test
    public void fullValidationReportsEveryErrorAtOnce() throws Exception {
        open(true);
        // Two errors are made first and the events cleared, so only what validateAll sends is
        // counted: one event, marked as full validation with the document as source, while the
        // controller holds both errors.
        Models.simple(_dom, "/order/customer").setValue("");
        Models.simple(_dom, "/order/code").setValue("x");
        _recorder.events.clear();
        _dom.getController().getErrorController().validateAll();
        assertEquals(1, _recorder.events.size());
        assertTrue(_recorder.last().isFullDOMValidation());
        assertSame(_dom, _recorder.last().getSource());
        assertEquals(2, _dom.getController().getErrorController().getErrors().size());
    }

    @Test
    public void keyrefWithoutKeyIsAnError() throws Exception {
        open(true);
        // Items and their id attribute are keys, refs have no parent list and their editing type
        // is a keyref; validateKeyRefIntegrity(true) holds while every ref matches a key.
        assertTrue(_dom.getType("/order/items/item").isKey());
        assertTrue(_dom.getType("/order/items/item/@id").isKey());
        assertTrue(_dom.getType("/order/refs/ref").getParentList() == null);
        assertTrue(((ListType) _dom.getType("/order/refs/ref")).getEditingType().isKeyRef());
        assertTrue(_dom.validateKeyRefIntegrity(true));

        SimpleType ref = Models.simple(_dom, "/order/refs/ref[1]");
        // No key has Z9, so the ref is in error; giving the second item the id Z9 resolves it
        // without touching the ref, and Y8 breaks it again.
        ref.setValue("Z9");
        assertTrue(ref.hasValidationError());
        assertTrue(_recorder.last().isOccuring());
        assertFalse(_dom.validateKeyRefIntegrity(true));
        Models.simple(_dom, "/order/items/item[2]/@id").setValue("Z9");
        assertFalse(ref.hasValidationError());
        assertTrue(_recorder.last().isResolved());
        assertTrue(_dom.validateKeyRefIntegrity(true));
        ref.setValue("Y8");
        assertTrue(ref.hasValidationError());
        ref.setValue("Z9");
        assertFalse(ref.hasValidationError());

        ListType items = (ListType) _dom.getType("/order/items/item");
        // With the ref pointing at Z9, removing the second item throws ListModificationException;
        // removing the first is allowed and leaves one entry.
        try {
            items.removeChild(items.get(1));
            fail("Z9 is referenced");
        } catch (ListModificationException expected) {
        }
        items.removeChild(items.get(0));
        assertEquals(1, items.size());
    }

    @Test
    public void messagesOfRulesGoToTheController() throws Exception {
        open(true);
        Type customer = _dom.getType("/order/customer");
        // With these arguments the message becomes a warning that needs user acceptance;
        // removeMessage sends a resolved event, and an info message removed straight through
        // removeError leaves no validation errors.
        customer.showMessage("check this", "warning", false, true);
        Error error = _recorder.last().getError();
        assertTrue(error.isNeedingUserAcceptance());
        assertEquals("warning", error.getMessageClassification());
        customer.removeMessage();
        assertTrue(_recorder.last().isResolved());
        customer.showMessage("again", "info", false, false);
        _dom.getController().getErrorController().removeError(_recorder.last().getError());
        assertFalse(_dom.getController().getErrorController().hasValidationErrors());
    }

    @Test
    public void errorsAreOrderedByKindAndPlace() throws Exception {
        open(true);
        // The comparator puts errors before info and, within a kind, the customer's error before
        // the date's; TreeSet uses the comparator for equality, so a new Error with the same
        // holder, text and kind removes the stored one.
        java.util.TreeSet set = new java.util.TreeSet(new com.brirelin.core.error.ErrorTypeComparator());
        Type a = _dom.getType("/order/customer");
        Type b = _dom.getType("/order/date");
        Error info = new Error(a, "i", "info", false);
        Error errorB = new Error(b, "e", "error", false);
        Error errorA = new Error(a, "e", "error", false);
        set.add(info);
        set.add(errorB);
        set.add(errorA);
        assertEquals(java.util.Arrays.asList(new Object[] {errorA, errorB, info}), new Vector(set));
        set.remove(new Error(b, "e", "error", false));
        assertEquals(2, set.size());
    }
}
