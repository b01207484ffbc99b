/*
 * Reformats XML text held in a Swing text document into indented, styled markup by parsing it with
 * SAX and writing each event back into the same document. Construction runs the whole parse. init
 * saves the old text, startDocument clears the document and writes an XML declaration, and
 * startElement, characters, processingInstruction and endElement then append tags and text, each
 * with its own style. Nesting depth sets the indentation. The stack of last-written names lets
 * endElement tell an element with nothing inside, which becomes a self-closing tag, from one
 * holding text or child markup. If the parse fails with a SAXException, the original text is put
 * back and the exception is rethrown.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.BrireLinProperties;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.FactoryConfigurationError;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLIndentHandler implements ContentHandler, DocumentListener {

    /**
     * The document that is both parsed and rewritten. The parse callbacks append to its end,
     * except where endElement inserts a '/' into the last start tag.
     */
    private Document _textDocument;

    /**
     * Text of the document before the parse. It is kept so that a failed parse can restore it
     * after startDocument has cleared the document.
     */
    private String _content;

    /**
     * Added once per nesting level in front of each start or end tag that begins a new line.
     */
    private String _indent = "    ";

    /**
     * Only the top of this stack is ever read, and entries are never removed. The top is therefore
     * the last tag written: a start tag's name, an end tag's name after '/', or a processing
     * instruction's target after '?'. An end tag that matches the top closes an element with no
     * child elements.
     */
    private Stack _lastName;

    /**
     * Namespace declarations queued by startPrefixMapping as five-part String arrays. The next
     * startElement writes and clears them.
     */
    private Vector _prefixMapping;

    /**
     * Styles, in order, for element names, attribute and namespace names, processing instructions
     * and the declaration, comments, markup punctuation, and text and values. initAttributeSet
     * fills them.
     */
    private MutableAttributeSet _elementSet;
    private MutableAttributeSet _attrSet;
    private MutableAttributeSet _piSet;
    private MutableAttributeSet _commentSet;
    private MutableAttributeSet _defaultSet;
    private MutableAttributeSet _textSet;


    /**
     * Number of open elements. It is raised after each start tag and lowered after each end tag,
     * and it gives the indentation level.
     */
    private int _indentCounter;

    /**
     * True once non-whitespace text has been written since the last tag or processing instruction.
     * Each tag and each instruction resets it.
     */
    private boolean _hasCharacterBetweenTags;

    /**
     * Leaves all fields unset and runs no parse.
     */
    private XMLIndentHandler() {

    }

    /**
     * Reformats the given document in place during construction. On return the document holds the
     * indented, styled XML. If the parse fails with a SAXException, the document holds its
     * original unstyled text and the exception propagates.
     */
    public XMLIndentHandler(Document textDocument) throws SAXException {
        _textDocument = textDocument;
        _lastName = new Stack();
        _indentCounter = 0;
        _prefixMapping = new Vector();
        init();
    }


    /**
     * Copies the string into a new DefaultStyledDocument and reformats that copy. The caller reads
     * the result through getText().
     */
    public XMLIndentHandler(String text) throws SAXException, BadLocationException {
        _textDocument = new DefaultStyledDocument();
        _textDocument.insertString(0, text, null);
        _lastName = new Stack();
        _indentCounter = 0;
        _prefixMapping = new Vector();
        init();
    }


    public void changedUpdate(DocumentEvent e) {
    }


    /**
     * Appends parser text in the text style after dropping blank chunks and escaping special
     * characters. SAX may split one run of text over several calls, so the flag set here carries
     * across them.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        boolean hasValidChar = false;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(ch, start, length);
            for (int i = 0; i < buffer.length() && (!hasValidChar); i++) {
                char aChar = buffer.charAt(i);
                // Any character at or below space counts as whitespace. A chunk made only of such
                // characters is dropped, unless it goes on text written since the last tag, and does
                // not count as content, so indentation between tags still lets an element collapse
                // to a self-closing tag.
                if (aChar > ' ') {
                    hasValidChar = true;
                }
            }
            if (!hasValidChar && !_hasCharacterBetweenTags) {
                buffer = new StringBuffer("");
            } else {
                _hasCharacterBetweenTags = true;
            }
            String insertString = buffer.toString();
            // A chunk that is exactly one special character is escaped to its entity. In a longer
            // chunk, such as a CDATA section's text, '&', '<' and '>' are escaped, '&' first.
            if (insertString.equals("&")) {
                insertString = "&amp;";
            } else if (insertString.equals("\"")) {
                insertString = "&quot;";
            } else if (insertString.equals("<")) {
                insertString = "&lt;";
            } else if (insertString.equals(">")) {
                insertString = "&gt;";
            } else if (insertString.equals("'")) {
                insertString = "&apos;";
            } else {
                insertString = insertString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
            _textDocument.insertString(_textDocument.getLength(), insertString, _textSet);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }


    public void endDocument() throws SAXException {
    }


    /**
     * Closes an element in one of three ways, chosen by the top of _lastName and by
     * _hasCharacterBetweenTags.
     */
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        try {
            if (qName.equals((String) _lastName.peek())) {
                // Text follows the start tag, so the end tag goes right after it on the same line,
                // as in <a>text</a>.
                if (_hasCharacterBetweenTags) {
                    _textDocument.insertString(_textDocument.getLength(), "</", _defaultSet);
                    _textDocument.insertString(_textDocument.getLength(), qName, _elementSet);
                    _textDocument.insertString(_textDocument.getLength(), ">", _defaultSet);
                } else {
                    // empty element: turn the last start tag into a self-closing tag
                    String textString = _textDocument.getText(0, _textDocument.getLength());
                    StringBuffer buffer = new StringBuffer(textString);
                    boolean hasInserted = false;
                    // Nothing was written after the start tag, so the document ends with that
                    // tag's '>' and the backward scan finds it first. The '/' is inserted before
                    // it, turning <a> into <a/> or <a x="1"> into <a x="1"/>.
                    for (int i = textString.length() - 1; i > 0 && (!hasInserted); i--) {
                        char temp = buffer.charAt(i);
                        if (temp == '>') {
                            _textDocument.insertString(i, "/", _defaultSet);
                            hasInserted = true;
                        }
                    }
                }
            } else {
                // A child element or instruction came before, so the end tag goes on its own line.
                // The counter still includes this element, so one level less is used. Closing a
                // root at counter 1 gives no indent, and closing its child at counter 2 gives one
                // _indent.
                String pre = "";
                for (int i = 0; i < _indentCounter - 1; i++) {
                    pre += _indent;
                }
                _textDocument.insertString(_textDocument.getLength(), "\n" + pre + "</", _defaultSet);
                _textDocument.insertString(_textDocument.getLength(), qName, _elementSet);
                _textDocument.insertString(_textDocument.getLength(), ">", _defaultSet);
            }
            // Records the closed name after '/' so that the parent's end tag, even one of the same
            // name, sees a different top and goes on a new indented line.
            _lastName.push("/" + qName);
            _indentCounter--;
            _hasCharacterBetweenTags = false;
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }


    public void endPrefixMapping(String prefix) throws SAXException {
    }


    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }


    /**
     * Saves the current text, parses a copy of it, and lets the callbacks rewrite the document. A
     * BadLocationException, an IOException or a FactoryConfigurationError is only printed, leaving
     * the document as far as the parse got.
     */
    private void init() throws SAXException {
        try {
            initAttributeSet();
            _content = _textDocument.getText(0, _textDocument.getLength());
            char[] charContent = _content.toCharArray();
            // Each '\n' becomes a space. Line breaks from the old layout thus reach characters()
            // as whitespace and are dropped with other blank chunks. A newline inside text also
            // turns into a space.
            for (int i = 0; i < charContent.length; i++) {
                if (charContent[i] == '\n' || charContent[i] == ' ') {
                    charContent[i] = ' ';
                }
            }
            String newContent = new String(charContent);
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // External general and parameter entities and external DTD loading are turned off
            // where the parser accepts these features. The parse then reads only the document's
            // own text.
            setFeatureIfSupported(reader, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(reader, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Reader stringReader = new StringReader(newContent);
            InputSource inputSource = new InputSource(stringReader);
            reader.setContentHandler(this);
            reader.parse(inputSource);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            try {
                // startDocument has already cleared the document, so the saved text is put back,
                // without styles, before the error goes to the caller.
                _textDocument.remove(0, _textDocument.getLength());
                _textDocument.insertString(0, _content, null);
            } catch (BadLocationException exc) {
                exc.printStackTrace();
            }
            throw ex;
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one parser feature. If the parser rejects the feature name or value, its default is
     * kept.
     */
    private void setFeatureIfSupported(XMLReader reader, String feature, boolean value) {
        try {
            reader.setFeature(feature, value);
        } catch (SAXException ex) {
            // the parser does not know this feature; keep its default
        }
    }

    /**
     * Builds each style from a foreground color and an italic flag. init calls this before parsing
     * so that no callback meets a null style.
     */
    private void initAttributeSet() {
        _elementSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_elementSet, new Color(153, 0, 0));
        StyleConstants.setItalic(_elementSet, false);
        _attrSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_attrSet, new Color(255, 0, 0));
        StyleConstants.setItalic(_attrSet, true);
        _piSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_piSet, new Color(0, 153, 51));
        StyleConstants.setItalic(_piSet, true);
        _commentSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_commentSet, Color.darkGray);
        StyleConstants.setItalic(_commentSet, true);
        _defaultSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_defaultSet, new Color(51, 51, 255));
        StyleConstants.setItalic(_defaultSet, false);
        _textSet = new SimpleAttributeSet();
        StyleConstants.setForeground(_textSet, Color.black);
        StyleConstants.setItalic(_textSet, false);
    }

    public void insertUpdate(DocumentEvent e) {
        if (_textDocument instanceof StyledDocument && e.getLength() > 1) {
            int startOffset = e.getOffset();
            int length = e.getLength();
            try {
                _textDocument.getText(startOffset, length);
            } catch (BadLocationException ex) {
            }
        }
    }


    /**
     * Writes the instruction on a new line with no indentation and always puts a space between
     * target and data. Target t with empty data gives <?t ?>.
     */
    public void processingInstruction(String target, String data)
            throws SAXException {
        try {
            _textDocument.insertString(_textDocument.getLength(), "\n<?" + target + " " + data + "?>", _piSet);
            // Recorded so that the enclosing element's end tag is not taken for an empty element's.
            _lastName.push("?" + target);
            _hasCharacterBetweenTags = false;
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }


    public void removeUpdate(DocumentEvent e) {
    }

    /**
     * Replaces the first occurrence of oldString and rescans from the start until none is left.
     * oldString must be non-empty and must not occur in newString, or the loop never ends.
     */
    private String replace(String source, String oldString, String newString) {
        StringBuffer buffer;
        while (source.indexOf(oldString) > -1) {
            int index = source.indexOf(oldString);
            buffer = new StringBuffer(source);
            buffer.replace(index, index + oldString.length(), newString);
            source = buffer.toString();
        }
        return source;
    }

    /**
     * Returns the whole document text, which after construction is the reformatted XML. Returns
     * null if the range cannot be read.
     */
    public String getText() {
        try {
            return _textDocument.getText(0, _textDocument.getLength());
        } catch (BadLocationException e) {
            return null;
        }
    }


    public void setDocumentLocator(Locator locator) {
    }


    public void skippedEntity(String name) throws SAXException {
    }


    /**
     * Clears the document before any output, which is why init saved _content first. The
     * declaration always uses the encoding from BrireLinProperties. SAX does not report the
     * input's own declaration as an instruction, so it is not copied.
     */
    public void startDocument() throws SAXException {
        try {
            _textDocument.remove(0, _textDocument.getLength());
            _textDocument.insertString(0, "<?xml version=\"1.0\" encoding=\""+BrireLinProperties.getDefaultXMLFileEncoding()+"\"?>", _piSet);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes a start tag on a new line indented by _indentCounter levels, followed by its pending
     * namespace declarations and its attributes. At depth 1, element b with x="1" becomes a
     * newline, one _indent, then <b x="1">.
     */
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        try {
            String pre = "\n";
            for (int i = 0; i < _indentCounter; i++) {
                pre += _indent;
            }
            _textDocument.insertString(_textDocument.getLength(), pre + "<", _defaultSet);
            _textDocument.insertString(_textDocument.getLength(), qName, _elementSet);
            // The prefix mappings collected since the last start tag are declared on this element.
            if (!_prefixMapping.isEmpty()) {
                for (int i = 0; i < _prefixMapping.size(); i++) {
                    String[] s = (String[])_prefixMapping.get(i);
                    _textDocument.insertString(_textDocument.getLength(), s[0], _attrSet);
                    _textDocument.insertString(_textDocument.getLength(), s[1], _attrSet);
                    _textDocument.insertString(_textDocument.getLength(), s[2], _defaultSet);
                    // Each entry holds five parts: " xmlns:" (" xmlns" if no prefix), the prefix, "=\"", the URI and "\"".
                    _textDocument.insertString(_textDocument.getLength(), s[3], _textSet);
                    _textDocument.insertString(_textDocument.getLength(), s[4], _defaultSet);
                }
                // Cleared so that the next element does not declare the same namespaces again.
                _prefixMapping.removeAllElements();
            }
            // Pushed so that endElement, finding this name still on top, knows nothing else was
            // written after this tag.
            _lastName.push(qName);
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                String value = atts.getValue(i);
                // '&' is escaped first, then quote, '>' and '<'. The ampersand pass below then
                // finds only the '&' of those entities and keeps each. For example, "a<b&c"
                // becomes "a&lt;b&amp;c", which splits into "a", "lt;b" and "amp;c" and comes out
                // unchanged.
                value = value.replace("&", "&amp;");
                if (value.indexOf("\"") > -1) {
                    value = replace(value, "\"", "&quot;");
                }
                if (value.indexOf(">") > -1) {
                    value = replace(value, ">", "&gt;");
                }
                if (value.indexOf("<") > -1) {
                    value = replace(value, "<", "&lt;");
                }
                if (value.indexOf("&") > -1) {
                    StringTokenizer tokenizer = new StringTokenizer(value, "&");
                    StringBuffer buffer = new StringBuffer();
                    while (tokenizer.hasMoreTokens()) {
                        String partString = tokenizer.nextToken();
                        if (partString.startsWith("quot;")) {
                            buffer.append("&");
                            buffer.append(partString);
                        } else if (partString.startsWith("gt;")) {
                            buffer.append("&");
                            buffer.append(partString);
                        } else if (partString.startsWith("lt;")) {
                            buffer.append("&");
                            buffer.append(partString);
                        } else if (partString.startsWith("apos;")) {
                            buffer.append("&");
                            buffer.append(partString);
                        } else if (partString.startsWith("amp;")) {
                            buffer.append("&");
                            buffer.append(partString);
                        } else {
                            // A token with nothing before it gets no "&amp;" in front.
                            if (buffer.length() > 0) {
                                buffer.append("&amp;");
                            }
                            buffer.append(partString);
                        }
                    }
                    value = buffer.toString();
                }
                if (value.indexOf("'") > -1) {
                    value = replace(value, "'", "&apos;");
                }
                _textDocument.insertString(_textDocument.getLength(), " " + name, _attrSet);
                _textDocument.insertString(_textDocument.getLength(), "=\"", _defaultSet);
                _textDocument.insertString(_textDocument.getLength(), value, _textSet);
                _textDocument.insertString(_textDocument.getLength(), "\"", _defaultSet);
            }
            _textDocument.insertString(_textDocument.getLength(), ">", _defaultSet);
            // Children go one level deeper. The flag is reset so that only text after this tag
            // counts.
            _indentCounter++;
            _hasCharacterBetweenTags = false;
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Queues a declaration for the next start tag. An empty prefix gives the default form, so
     * prefix "" and URI u produce xmlns="u".
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        String[] temp = new String[5];
        temp[0] = prefix.length() == 0 ? " xmlns" : " xmlns:";
        temp[1] = prefix;
        temp[2] = "=\"";
        // '&' is escaped before '<' and '"', so the '&' of the new entities is not escaped again.
        temp[3] = uri.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        temp[4] = "\"";
        _prefixMapping.addElement(temp);
    }
}
