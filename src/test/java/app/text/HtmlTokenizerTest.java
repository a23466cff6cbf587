/*
 * Runs HtmlTokenizer on the same XML as the JDK SAX parser and requires the same start, end and
 * text event sequence, with the input split into two appends. The tree it builds is then queried
 * by absolute, indexed, nameless and relative paths. Other tests check several cases: a mismatched
 * end tag fails with code 201 while the tree is being built, an entity is decoded inside an
 * unquoted attribute, an unclosed element gets an extent, and tokenizing works again after close
 * and reset. Events serves as both the SAX handler and the TokenHandler, so both runs produce
 * lists in one form.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlTokenizerTest {
    /**
     * The sample mixes an entity, a character reference, a comment, an empty-element tag and
     * nested markup, so each of them must produce the same events in both parsers.
     */
    static final String XML = "<?xml version=\"1.0\"?>\n<shop>\n  <item id=\"1\">Tea &amp; cake</item>\n"
            + "  <!-- two more -->\n  <item id=\"2\"><name>Milk</name>&#65;</item>\n  <empty/>\n  <item>Bread</item>\n</shop>\n";

    /** Start, end and (merged, trimmed) text events. */
    static class Events extends DefaultHandler implements TokenHandler {
        final List<String> list = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        /**
         * Text is buffered until the next element event, so text split differently by the two
         * parsers still compares equal. Whitespace-only text is dropped and the rest is trimmed;
         * for example, pieces "Tea " and "& cake" become one "text Tea & cake" entry.
         */
        void mark(String event) {
            if (text.toString().trim().length() > 0)
                list.add("text " + text.toString().trim());
            text.setLength(0);
            list.add(event);
        }

        public void onStartElement(String uri, String local, String qName, boolean empty) { mark("start " + qName); }
        public void onEndElement(String uri, String local, String qName, boolean empty) { mark("end " + qName); }
        public void onText(String t) { text.append(t); }
        public void onRawText(String t) { text.append(t); }
        public void onComment(String t) { }
        public void onDeclaration(String t) { }
        public void onProcessingInstruction(String t) { }
        public void onTagText(String tag, String t) { }
        public void onEntity(String name, String[] value) { }
        /**
         * Errors go into the list, so any error the tokenizer raises makes it differ from the SAX
         * list.
         */
        public void onError(int code, String message) { list.add("error " + code); }
        public void onNamespace(String prefix, String uri) { }
        public void onNamespaceEnd(String prefix) { }

        @Override public void startElement(String uri, String local, String qName, Attributes a) { mark("start " + qName); }
        @Override public void endElement(String uri, String local, String qName) { mark("end " + qName); }
        /**
         * SAX may deliver text in several calls; appending here and merging in mark hides that.
         */
        @Override public void characters(char[] ch, int start, int length) { text.append(ch, start, length); }
    }

    @Test
    public void tokenizesLikeSaxAndFindsNodesByPath() throws Exception {
        Events sax = new Events();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(XML)), sax);

        Events events = new Events();
        HtmlTokenizer t = new HtmlTokenizer(events, new Object());
        t.setTreeBuilding(true);
        // Splitting at offset 70 makes the tokenizer resume mid-document, so two appends must give
        // the same events as one pass.
        t.appendInput(XML.substring(0, 70));
        t.appendInput(XML.substring(70));
        assertEquals(sax.list, events.list);

        assertEquals("Tea & cake", t.findNode("/shop/item").text);
        // Indexes count from 1, so item[2] is the second item, whose first attribute is id="2".
        ElementNode second = t.findNode("/shop/item[2]");
        assertEquals("2", ((XmlAttribute) second.attributes.get(0)).value);
        assertEquals("Milk", t.findNode("/shop/item[2]/name").text);
        // With no name, [4] picks shop's fourth child element of any name: item, item, empty,
        // item, so it gives Bread.
        assertEquals("Bread", t.findNode("/shop/[4]").text);
        // shop has only three items, so index 4 yields null rather than an exception.
        assertNull(t.findNode("/shop/item[4]"));
        t.setCurrentPath("/shop/item[2]/name");
        assertEquals("Milk", t.currentTextValue());
        // The relative path starts from the current path set above: the first .. goes from name to
        // item[2], the second to shop.
        assertEquals("Bread", t.findNode("../../item[3]").text);
    }

    @Test
    public void refusesMismatchedEndTagWhenBuildingTree() {
        HtmlTokenizer t = new HtmlTokenizer(null, new Object());
        t.setTreeBuilding(true);
        assertEquals(201, assertThrows(TokenException.class, () -> t.appendInput("<a><b></a>")).code);
    }

    @Test
    public void decodesEntityAfterTextInUnquotedValue() {
        HtmlTokenizer t = new HtmlTokenizer(null, new Object());
        t.setTreeBuilding(true);
        t.appendInput("<a x=ab&amp;cd></a>");
        // The unquoted value runs to '>', and the &amp; after text in it is decoded to a single &.
        assertEquals("ab&cd", ((XmlAttribute) t.findNode("/a").attributes.get(0)).value);
    }

    @Test
    public void unclosedElementReachesToItsLastClosedDescendant() {
        HtmlTokenizer t = new HtmlTokenizer(null, new Object());
        t.setTreeBuilding(true);
        String xml = "<a><b><c>x</c>";
        t.appendInput(xml);
        t.setCurrentPath("/a");
        ElementNode a = t.findNode("/a");
        // Neither a nor b is closed, so a's content span ends at the end of the last closed
        // descendant, c's end tag.
        assertEquals("<b><c>x</c>", xml.substring(a.startOffset, a.endOffset));
    }

    @Test
    public void tokenizesAgainAfterCloseAndReset() {
        Events events = new Events();
        HtmlTokenizer t = new HtmlTokenizer(events, new Object());
        // close followed by reset must leave the tokenizer usable, with events still going to the
        // same handler.
        t.close();
        t.reset();
        t.appendInput("<a>x</a>");
        assertEquals(List.of("start a", "text x", "end a"), events.list);
    }
}
