/*
 * Writes XML by hand to writer, tracking element depth and namespace scopes. setPrefix and
 * prefixFor declare bindings for the element being opened, and startTag records the element and
 * leaves its tag open. finishPendingTag writes that element's new xmlns attributes and closes the
 * tag. endTag either turns a pending tag into an empty element or writes the close tag, then
 * discards the bindings that element declared.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * A namespace-aware XML writer. namespaceStack holds (prefix, namespace) pairs, and
 * namespaceCounts[d] is the number of pairs in scope at element depth d; elementStack holds
 * (namespace, prefix, name) for each open element. A start tag stays pending until its content
 * or end begins, so that attributes and declarations can still be added to it.
 */
public class XmlWriter {
    /**
     * The arrays and writer have no initializers here, so they must be assigned before the first
     * call, and namespaceCounts needs room for index depth + 1.
     */
    public String[] elementStack;
    public int[] namespaceCounts;
    public String[] namespaceStack;
    public boolean[] indent;
    public Writer writer;
    public boolean pending;
    public int autoPrefixCount;
    public int depth;
    public boolean unicode;

    public void setPrefix(String prefix, String namespace) throws IOException {
        finishPendingTag(false);
        // An existing visible binding is reused. For example, if a already maps to urn:x in scope,
        // setPrefix(a, urn:x) declares nothing.
        if (prefix.equals(findPrefix(namespace, true))) {
            return;
        }
        declare(prefix, namespace);
    }

    private void declare(String prefix, String namespace) {
        // Declarations always land at depth + 1, which is the element being opened or still
        // pending, so they are dropped when that element ends.
        int pos = namespaceCounts[depth + 1]++ * 2;
        if (pos + 2 > namespaceStack.length) {
            namespaceStack = Arrays.copyOf(namespaceStack, pos + 16);
        }
        namespaceStack[pos] = prefix;
        namespaceStack[pos + 1] = namespace;
    }

    /** The innermost prefix bound to the namespace and not hidden by a later binding. */
    private String findPrefix(String namespace, boolean includeDefault) {
        int end = namespaceCounts[depth + 1] * 2;
        for (int i = end - 2; i >= 0; i -= 2) {
            // Searching from the newest pair down returns the innermost binding. Attributes pass
            // includeDefault false because the empty default prefix does not apply to attribute
            // names.
            if (namespaceStack[i + 1].equals(namespace) && (includeDefault || !namespaceStack[i].isEmpty())) {
                String candidate = namespaceStack[i];
                boolean hidden = false;
                // A later pair that reuses the same prefix hides this one. With (a, u1) then (a,
                // u2), looking up u1 finds nothing, and prefixFor declares n0.
                for (int j = i + 2; j < end; j += 2) {
                    hidden |= namespaceStack[j].equals(candidate);
                }
                if (!hidden) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private String prefixFor(String namespace, boolean includeDefault) {
        if (namespace == null || namespace.isEmpty()) {
            return "";
        }
        String prefix = findPrefix(namespace, includeDefault);
        if (prefix == null) {
            // Auto prefixes count up for the life of the writer: n0, n1, and so on.
            prefix = "n" + autoPrefixCount++;
            declare(prefix, namespace);
        }
        return prefix;
    }

    public void startTag(String namespace, String name) throws IOException {
        finishPendingTag(false);
        String prefix = prefixFor(namespace, true);
        // The element's slot sits at the parent depth, because depth only grows when the tag is
        // finished; endTag reads the same slot after decrementing.
        int pos = depth * 3;
        if (pos + 3 > elementStack.length) {
            elementStack = Arrays.copyOf(elementStack, pos + 12);
        }
        elementStack[pos] = namespace;
        elementStack[pos + 1] = prefix;
        elementStack[pos + 2] = name;
        writer.write('<');
        writer.write(prefix.isEmpty() ? name : prefix + ":" + name);
        pending = true;
    }

    public void attribute(String namespace, String name, String value) throws IOException {
        // Attributes must come after startTag and before any text or child, since those finish the
        // tag.
        if (!pending) {
            throw new IllegalStateException("attribute outside a start tag");
        }
        String prefix = prefixFor(namespace, false);
        writer.write(' ');
        writer.write(prefix.isEmpty() ? name : prefix + ":" + name);
        writer.write("=\"");
        escape(value, true);
        writer.write('"');
    }

    public void text(String text) throws IOException {
        // Even empty text closes the start tag, giving <e></e> rather than <e />.
        finishPendingTag(false);
        escape(text, false);
    }

    public void endTag(String namespace, String name) throws IOException {
        if (pending) {
            finishPendingTag(true);
            depth--;
        } else {
            depth--;
            String prefix = elementStack[depth * 3 + 1];
            writer.write("</");
            writer.write(prefix.isEmpty() ? name : prefix + ":" + name);
            writer.write('>');
        }
        // Setting the child count back to this depth's count drops the element's own declarations
        // from scope.
        namespaceCounts[depth + 1] = namespaceCounts[depth];
    }

    /**
     * Closes a pending start tag, writing the namespaces declared for it, as an empty element
     * when close is set.
     */
    public void finishPendingTag(boolean close) throws IOException {
        if (!pending) {
            return;
        }
        pending = false;
        depth++;
        if (depth + 2 > namespaceCounts.length) {
            namespaceCounts = Arrays.copyOf(namespaceCounts, depth + 8);
            indent = Arrays.copyOf(indent, depth + 8);
        }
        // After depth++, the pairs from the parent's count up to this depth's count are the ones
        // declared for this element. For example, setPrefix(a, urn:x), startTag(urn:x, e),
        // text(hi) and endTag give <a:e xmlns:a="urn:x">hi</a:e>.
        for (int i = namespaceCounts[depth - 1]; i < namespaceCounts[depth]; i++) {
            String prefix = namespaceStack[i * 2];
            writer.write(prefix.isEmpty() ? " xmlns" : " xmlns:" + prefix);
            writer.write("=\"");
            escape(namespaceStack[i * 2 + 1], true);
            writer.write('"');
        }
        namespaceCounts[depth + 1] = namespaceCounts[depth];
        writer.write(close ? " />" : ">");
    }

    private void escape(String text, boolean quoted) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                writer.write("&amp;");
            } else if (c == '<') {
                writer.write("&lt;");
            } else if (c == '>') {
                writer.write("&gt;");
            } else if (c == '"' && quoted) {
                writer.write("&quot;");
            } else if (c >= 127 && !unicode) {
                writer.write("&#" + (int) c + ";");
            } else {
                writer.write(c);
            }
        }
    }
}
