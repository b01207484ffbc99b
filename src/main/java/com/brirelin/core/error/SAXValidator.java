/*
 * Validates an XML string against a W3C XML Schema loaded from a URL, and gathers the outcome as
 * lines of text in a SAXErrorHandler instead of throwing. Each warning and error the validator
 * reports becomes one "kind (line, column): message" line. Exceptions that escape validation are
 * caught and added to the same list, so callers have one place to look.
 */
package com.brirelin.core.error;

import com.brirelin.core.log.LogRegistry;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates an XML text against an XML schema with javax.xml.validation.
 */
public class SAXValidator {

    /**
     * @return the handler holding every warning and error (none when the XML is valid)
     */
    public SAXErrorHandler validateAgainstSchema(String xml, String xsdURL) {
        SAXErrorHandler handler = new SAXErrorHandler();
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Validator validator = factory.newSchema(new URL(xsdURL)).newValidator();
            // The handler must be set before validate, or the reports made while parsing would be
            // lost.
            validator.setErrorHandler(handler);
            validator.validate(new StreamSource(new StringReader(xml)));
        } catch (SAXParseException ex) {
            // The line is added only when nothing was collected yet, so an error already reported
            // through the handler does not appear twice. Parse errors in the schema itself are
            // raised before any handler is set, so they land here on an empty list.
            if (!handler.hasMessages()) {
                handler.add("Fatal error", ex);
            }
        } catch (SAXException ex) {
            // Other SAX failures carry no location, so only their message is stored.
            handler._errors.add(ex.getMessage());
        } catch (IOException ex) {
            // toString keeps the exception class beside the message, for example when the schema
            // URL cannot be read.
            handler._errors.add(ex.toString());
        }
        return handler;
    }

    /**
     * Collects the warnings and errors of one validation as lines of text.
     */
    public static class SAXErrorHandler implements ErrorHandler {

        /**
         * String lines in the order they were reported; an empty list means the XML was valid.
         */
        private Vector _errors = new Vector();

        public void warning(SAXParseException e) {
            add("Warning", e);
        }

        public void error(SAXParseException e) {
            add("Error", e);
        }

        public void fatalError(SAXParseException e) {
            add("Fatal error", e);
        }

        private void add(String kind, SAXParseException e) {
            _errors.add(kind + " (line " + e.getLineNumber() + ", column " + e.getColumnNumber() + "): "
                    + e.getMessage());
        }

        public boolean hasMessages() {
            return !_errors.isEmpty();
        }

        public Vector getErrors() {
            return _errors;
        }

        public void dumpToLog() {
            for (int i = 0; i < _errors.size(); i++) {
                LogRegistry.getInstance().warn(SAXValidator.class, (String) _errors.get(i));
            }
        }
    }
}
