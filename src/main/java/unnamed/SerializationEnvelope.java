/*
 * Writes a MethodRequest's properties as nested XML elements and reads an element tree back into
 * strings and SoapMethodInfo objects. writeBody and readValue each recurse through nested
 * elements. multiRef decides whether plain values carry an xsi:type attribute.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.Vector;

/**
 * The SOAP 1.1 envelope of one call: the method element sent in the Body (methodInfo) and the
 * element read back from it (response), with string properties typed as xsd:string.
 */
public class SerializationEnvelope {
    public Object methodInfo;
    public Object response;
    public SoapProperty[] headerProperties;
    public Vector<Object> pending;
    public boolean multiRef = true;

    /**
     * Returns the namespace, name, id and type to write the element under; the id is left to
     * the caller.
     */
    public Object[] describe(Object id, MethodRequest element) {
        return new Object[] {element.namespace, element.name, id, element.getClass()};
    }

    /**
     * Writes the properties of the element, each as a child element.
     */
    public void writeBody(XmlWriter writer, MethodRequest element, Object owner, Object type) throws IOException {
        // Each property becomes one child element with no namespace, named after the property and
        // written in the order of the properties list.
        for (Object entry : element.properties) {
            PropertyEntry property = (PropertyEntry) entry;
            writer.startTag("", property.name);
            if (property.value instanceof MethodRequest) {
                // A nested request is written inside this property's tag by recursion, so the
                // depth of the XML matches the depth of the objects.
                writeBody(writer, (MethodRequest) property.value, element, property.type);
            } else if (property.value != null) {
                if (multiRef) {
                    writer.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "d:string");
                }
                writer.text(property.value.toString());
            }
            // A null value reaches this point with nothing written, which gives an empty element.
            writer.endTag("", property.name);
        }
    }

    /**
     * Reads the element at the reader's start tag: its text, or a {@link SoapMethodInfo} when it
     * has child elements. The reader is left on the element's end tag.
     */
    public Object readValue(XmlReader parser, Object owner, int index, String namespace, String name, Class<?> expected) throws IOException, SoapException {
        SoapMethodInfo element = null;
        StringBuilder text = new StringBuilder();
        // The loop stops at the first END_TAG at this level; nested calls consume their own end
        // tags, so the reader is left on this element's end tag.
        for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                if (element == null) {
                    // The first child turns the result into a structure, and any text read before
                    // or after it is then dropped.
                    element = new SoapMethodInfo(namespace, name);
                }
                SoapProperty property = new SoapProperty();
                property.name = parser.name;
                // The child's index is its position among the properties, and its type is the
                // class of what was read: String or SoapMethodInfo.
                property.value = readValue(parser, element, element.properties.size(), parser.namespace, parser.name, ElementTypes.OBJECT_TYPE);
                property.type = property.value.getClass();
                element.properties.addElement(property);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new SoapException("unexpected end of document in " + name, parser, null);
            }
        }
        // An element with no children and no text gives an empty string.
        return element != null ? element : text.toString();
    }
}
