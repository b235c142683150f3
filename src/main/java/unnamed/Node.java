/*
 * readFrom flattens each child element to its name and all the text inside it, ignoring attributes
 * and nesting. It collects the results in document order in children.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.Vector;

/**
 * The child elements of a SOAP Header or fault detail, each read as a {@link SoapProperty}
 * holding its text.
 */
public class Node {
    public Vector<Object> children;

    /**
     * Reads the elements from the current event up to the end tag of the enclosing element, and
     * stops on that end tag.
     */
    public void readFrom(XmlReader parser) throws IOException, SoapException {
        // Replaced on each call, so results from an earlier read are discarded.
        children = new Vector<>();
        int type = parser.eventType;
        // Events between children, such as whitespace text, are passed over by the next() at the
        // bottom of the loop.
        while (type != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                SoapProperty child = new SoapProperty();
                child.name = parser.name;
                StringBuilder text = new StringBuilder();
                // level counts open elements inside the child, starting at 1 for the child itself.
                // Text from nested elements is joined, so <a>x<b>y</b>z</a> gives "xyz".
                for (int level = 1; level > 0; ) {
                    type = parser.next();
                    if (type == XmlPullParser.START_TAG) {
                        level++;
                    } else if (type == XmlPullParser.END_TAG) {
                        level--;
                    } else if (type == XmlPullParser.TEXT) {
                        text.append(parser.getText());
                    }
                }
                // An element with no text gives an empty string, not null.
                child.value = text.toString();
                children.addElement(child);
            }
            // Steps past the child's end tag, or past a non-element event, toward the next sibling
            // or the enclosing end tag.
            type = parser.next();
        }
    }
}
