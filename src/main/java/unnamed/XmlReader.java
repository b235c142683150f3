/*
 * Wraps a platform XmlPullParser behind its own methods. The parser is built lazily on the first
 * call after setInput, and it reads through an inner Reader that drains buffer before falling back
 * to input. Every pull-parser exception comes out as a SoapException. After each move, update
 * copies the event type, namespace and name into public fields, so callers can check them without
 * reaching the parser.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;

/**
 * A namespace-aware pull reader. The characters already taken from the stream (buffer, from
 * position to bufferCount) are read before the rest of the input; eventType, namespace and name
 * describe the current event (2 start tag, 3 end tag).
 */
public class XmlReader {
    public boolean processNamespaces;
    public int position;
    public int bufferCount;
    public final char[] buffer = new char[8192];
    public int eventType;
    public String namespace;
    public String name;
    private Reader input;
    private XmlPullParser parser;

    /**
     * Dropping the parser makes parser() build a fresh one for the new reader. Zeroing position
     * and bufferCount discards any characters buffered for the previous input.
     */
    public void setInput(Reader reader) {
        this.input = reader;
        this.parser = null;
        this.position = 0;
        this.bufferCount = 0;
    }

    private XmlPullParser parser() throws SoapException {
        if (parser == null) {
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // The feature is read only when the parser is built, so processNamespaces must be
                // set before the first read after setInput.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, processNamespaces);
                parser.setInput(new Reader() {
                    @Override
                    public int read(char[] target, int offset, int length) throws IOException {
                        // Buffered characters come first and may give a short read. For example,
                        // with position 4, bufferCount 10 and length 100, six characters are
                        // copied, position becomes 10, and the next read goes to input.
                        if (position < bufferCount) {
                            int count = Math.min(length, bufferCount - position);
                            System.arraycopy(buffer, position, target, offset, count);
                            position += count;
                            return count;
                        }
                        return input.read(target, offset, length);
                    }

                    @Override
                    public void close() throws IOException {
                        input.close();
                    }
                });
            } catch (XmlPullParserException e) {
                throw new SoapException(e.getMessage(), this, e);
            }
        }
        return parser;
    }

    /**
     * Relies on parser already being built; every caller ensures this by calling parser() first.
     */
    private int update(int type) {
        eventType = type;
        namespace = parser.getNamespace();
        name = parser.getName();
        return type;
    }

    /** Moves to the next event of any kind. */
    public int next() throws IOException, SoapException {
        try {
            return update(parser().next());
        } catch (XmlPullParserException e) {
            throw new SoapException(e.getMessage(), this, e);
        }
    }

    /** Moves to the next start or end tag, skipping white space. */
    public int nextTag() throws IOException, SoapException {
        try {
            return update(parser().nextTag());
        } catch (XmlPullParserException e) {
            throw new SoapException(e.getMessage(), this, e);
        }
    }

    public void require(int type, String namespace, String name) throws IOException, SoapException {
        try {
            parser().require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw new SoapException(e.getMessage(), this, e);
        }
    }

    /**
     * getAttributeValue and getText declare no XmlPullParserException, so they pass through
     * without wrapping.
     */
    public String getAttributeValue(String namespace, String name) throws SoapException {
        return parser().getAttributeValue(namespace, name);
    }

    public String getText() throws SoapException {
        return parser().getText();
    }

    /** Reads the text of the current element, leaving the reader on its end tag. */
    public String readText() throws IOException, SoapException {
        try {
            String text = parser().nextText();
            // nextText leaves the parser on the end tag, so update sets eventType to 3, with that
            // element's namespace and name.
            update(parser.getEventType());
            return text;
        } catch (XmlPullParserException e) {
            throw new SoapException(e.getMessage(), this, e);
        }
    }
}
