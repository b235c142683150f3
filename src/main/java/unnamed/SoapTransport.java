/*
 * Sends one SOAP request over HTTPS and parses the reply into the given envelope. execute first
 * writes an Envelope with an empty Header and a Body holding the envelope's method request into an
 * in-memory buffer. It then posts those bytes with fixed-length streaming and SOAP headers,
 * through a connection built from this object's url, port, path, timeout and socket factory. The
 * response body comes from the normal stream or, for an XML error reply, from the error stream,
 * and its encoding is sniffed before parsing. Parsing walks Envelope, an optional Header, then
 * Body, and stores the header properties and either a fault or the chosen body element on the
 * envelope.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class SoapTransport {
    public final int port;
    public final String url;
    public final int timeout;
    public final String path;
    public final SSLSocketFactory sslSocketFactory;

    public SoapTransport(String url, int port, String path, int timeout, SSLSocketFactory sslSocketFactory) {
        this.port = port;
        this.url = url;
        this.timeout = timeout;
        this.path = path;
        this.sslSocketFactory = sslSocketFactory;
    }

    public final void execute(String requestPayload, SerializationEnvelope envelope) throws IOException, SoapException {
        // Initial capacity is (256 * 1) << 10 = 262144 bytes, since * binds tighter than <<; the
        // stream still grows for larger bodies.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256 * 1 << 10);
        outputStream.write("".getBytes());
        XmlWriter serializer = new XmlWriter();
        // Serializer state is set up field by field here: initial stack sizes for element names,
        // namespace counts, prefix bindings and indentation flags.
        serializer.elementStack = new String[12];
        serializer.namespaceCounts = new int[4];
        serializer.namespaceStack = new String[8];
        serializer.indent = new boolean[4];
        serializer.writer = new OutputStreamWriter(outputStream, "UTF-8");
        int[] namespaceCounts = serializer.namespaceCounts;
        // The stack holds prefix and URI pairs; the two preset pairs bind the empty prefix to no
        // namespace and xml to the XML namespace, so the counts at depths 0 and 1 are both 2.
        namespaceCounts[0] = 2;
        namespaceCounts[1] = 2;
        String[] namespaceStack = serializer.namespaceStack;
        namespaceStack[0] = "";
        namespaceStack[1] = "";
        namespaceStack[2] = "xml";
        namespaceStack[3] = "http://www.w3.org/XML/1998/namespace";
        serializer.pending = false;
        serializer.autoPrefixCount = 0;
        serializer.depth = 0;
        serializer.unicode = false;
        if ("UTF-8".toLowerCase().startsWith("utf")) {
            serializer.unicode = true;
        }
        // These bindings are made before the Envelope start tag, so the prefixes i, d, c and v are
        // in scope for the whole request.
        serializer.setPrefix("i", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.setPrefix("d", "http://www.w3.org/2001/XMLSchema");
        serializer.setPrefix("c", "http://schemas.xmlsoap.org/soap/encoding/");
        serializer.setPrefix("v", "http://schemas.xmlsoap.org/soap/envelope/");
        serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
        // An empty Header element is always written; no header content is sent.
        serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
        serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
        serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
        // Without a method request the Body is left empty.
        if ((MethodRequest) envelope.methodInfo != null) {
            Vector methodDescriptionArray = new Vector<>();
            // The pending vector is replaced by a new one seeded with the method request before
            // describe and writeBody run.
            envelope.pending = methodDescriptionArray;
            methodDescriptionArray.addElement((MethodRequest) envelope.methodInfo);
            // describe returns the element namespace at index 0, its name at 1, an optional id at
            // 2 and a value passed on to writeBody at 3.
            Object[] mdd = envelope.describe(null, (MethodRequest) envelope.methodInfo);
            serializer.startTag((String) mdd[0], (String) mdd[1]);
            if (envelope.multiRef) {
                Object id = mdd[2];
                // With multiRef on, the element gets an id, defaulting to o0, and root=1 in the
                // SOAP encoding namespace, the same attribute the response loop below uses to pick
                // its result.
                serializer.attribute(null, "id", (String) (id != null ? id : "o0"));
                serializer.attribute("http://schemas.xmlsoap.org/soap/encoding/", "root", "1");
            }
            envelope.writeBody(serializer, (MethodRequest) envelope.methodInfo, null, mdd[3]);
            serializer.endTag((String) mdd[0], (String) mdd[1]);
        }
        serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
        serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
        // Closes any start tag still held open and flushes the UTF-8 writer before the raw CR LF
        // bytes are added, so the bytes stay in order.
        serializer.finishPendingTag(false);
        serializer.writer.flush();
        outputStream.write(13);
        outputStream.write(10);
        outputStream.flush();
        // The payload length drives both Content-Length and fixed-length streaming, so the two
        // agree.
        byte[] payload = outputStream.toByteArray();
        // The holder's value is cast to HttpsURLConnection, so it must hold one; headers are set
        // through the holder and everything else on the connection itself.
        TaggedHolder connection = new TaggedHolder(this.timeout, this.url, this.path, this.port);
        String[] table = StringTable.entries;
        // One more request header whose name and value both come from the shared string table.
        connection.setRequestHeader(StringDecoder.decode(-237334699289741L, table), StringDecoder.decode(-237424893602957L, table));
        HttpsURLConnection httpURLConnection = (HttpsURLConnection) connection.value;
        httpURLConnection.setSSLSocketFactory(this.sslSocketFactory);
        connection.setRequestHeader("User-Agent", "ksoap2-android/2.6.0+");
        // The caller's first argument is sent verbatim as the SOAPAction header.
        connection.setRequestHeader("SOAPAction", requestPayload);
        connection.setRequestHeader("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestHeader("Accept-Encoding", "gzip");
        connection.setRequestHeader("Content-Length", "" + payload.length);
        // Fixed-length mode expects exactly payload.length bytes to be written to the output
        // stream.
        httpURLConnection.setFixedLengthStreamingMode(payload.length);
        httpURLConnection.setRequestMethod("POST");
        OutputStream os = httpURLConnection.getOutputStream();
        os.write(payload, 0, payload.length);
        os.flush();
        os.close();
        // Blocks until the status arrives; the status is checked only after the response headers
        // have been scanned.
        int responseCode = httpURLConnection.getResponseCode();
        // Default buffer size, kept when there is no Content-Length header or its value is not a
        // number; for example Content-Length: abc leaves 8192.
        int contentLength = 8192;
        boolean isGzipEncoded = false;
        boolean xmlContentType = false;
        InputStream inputStream;
        try {
            LinkedList headerFields = connection.getResponseHeaders();
            for (int i = 0; i < headerFields.size(); i++) {
                HttpHeader header = (HttpHeader) headerFields.get(i);
                String key = header.name;
                if (key == null) {
                    continue;
                }
                String value = header.value;
                // A value of 0 or less later yields no input stream and an
                // IllegalArgumentException; for example Content-Length: 0 ends at that check.
                if (key.equalsIgnoreCase("content-length") && value != null) {
                    try {
                        contentLength = Integer.parseInt(value);
                    } catch (NumberFormatException ignored) {
                        contentLength = 8192;
                    }
                }
                // xmlContentType decides whether a failed status is still parsed as a SOAP reply.
                if (key.equalsIgnoreCase("Content-Type") && value.contains("xml")) {
                    xmlContentType = true;
                }
                if (key.equalsIgnoreCase("Content-Encoding") && value.equalsIgnoreCase("gzip")) {
                    isGzipEncoded = true;
                }
            }
            // Any status other than 200 raises HttpStatusException, which the catch below handles:
            // a non-XML reply is rethrown, while an XML reply is read from the error stream and
            // parsed, so a Fault it carries reaches the envelope.
            if (responseCode != 200) {
                String message = "HTTP request failed, HTTP status: " + responseCode;
                throw new HttpStatusException(message);
            }
            // The buffer size equals the declared length, e.g. Content-Length: 300 gives a
            // 300-byte buffer.
            if (contentLength > 0) {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream(), contentLength);
                // A gzip Content-Encoding makes the body pass through a GZIPInputStream.
                if (isGzipEncoded) {
                    try {
                        inputStream = (GZIPInputStream) inputStream;
                    } catch (ClassCastException ignored) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
            } else {
                inputStream = null;
            }
        } catch (IOException e) {
            // The body of a failed response is read from the error stream
            if (contentLength > 0) {
                // Uses the same buffer size and gzip handling as the normal path.
                inputStream = new BufferedInputStream(httpURLConnection.getErrorStream(), contentLength);
                if (isGzipEncoded && contentLength > 0) {
                    try {
                        inputStream = (GZIPInputStream) inputStream;
                    } catch (ClassCastException ignored) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
            } else {
                inputStream = null;
            }
            // Other IOExceptions, and failed statuses with an XML content type, fall through to
            // parsing.
            if (e instanceof HttpStatusException && !xmlContentType) {
                httpURLConnection.disconnect();
                throw e;
            }
        }

        // The parser starts with an empty buffer; the detection below fills that buffer directly
        // with the characters already consumed from the stream.
        XmlReader parser = new XmlReader();
        parser.processNamespaces = true;
        parser.position = 0;
        parser.bufferCount = 0;
        // No body, including a Content-Length of zero or less, ends here.
        if (inputStream == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Detects the encoding from a byte order mark or the XML declaration
            int chk = 0;
            char[] buffer = parser.buffer;
            // Reads up to four bytes, shifting each into chk; for example bytes 3C 3F 78 6D give
            // chk = 0x3C3F786D, the start of an XML declaration.
            while (parser.bufferCount < 4) {
                int read = inputStream.read();
                if (read == -1) {
                    break;
                }
                chk = chk << 8 | read;
                buffer[parser.bufferCount++] = (char) read;
            }
            String encoding = null;
            // With fewer than four bytes nothing is detected: encoding stays null, UTF-8 is used,
            // and the bytes read stay buffered as characters.
            if (parser.bufferCount == 4) {
                switch (chk) {
                    // A four-byte UTF-32 byte order mark is not content, so the buffer is emptied.
                    case 0x0000FEFF:
                        encoding = "UTF-32BE";
                        parser.bufferCount = 0;
                        break;
                    case 0xFFFE0000:
                        encoding = "UTF-32LE";
                        parser.bufferCount = 0;
                        break;
                    // No byte order mark but a '<' encoded in four bytes: the '<' is kept as the
                    // first buffered character.
                    case 0x0000003C:
                        encoding = "UTF-32BE";
                        buffer[0] = '<';
                        parser.bufferCount = 1;
                        break;
                    case 0x3C000000:
                        encoding = "UTF-32LE";
                        buffer[0] = '<';
                        parser.bufferCount = 1;
                        break;
                    // UTF-16 without a mark: the four bytes decode to '<?', and both characters
                    // are kept.
                    case 0x003C003F:
                        encoding = "UTF-16BE";
                        buffer[0] = '<';
                        buffer[1] = '?';
                        parser.bufferCount = 2;
                        break;
                    case 0x3C003F00:
                        encoding = "UTF-16LE";
                        buffer[0] = '<';
                        buffer[1] = '?';
                        parser.bufferCount = 2;
                        break;
                    // An ASCII-compatible declaration: the rest of it up to '>' is read into the
                    // buffer and stays there for the parser, and the quoted encoding value is
                    // pulled out, e.g. encoding="ISO-8859-1" gives ISO-8859-1; if the stream ends
                    // first, encoding stays null.
                    case 0x3C3F786D: {
                        int read;
                        do {
                            read = inputStream.read();
                            if (read == -1) {
                                break;
                            }
                            buffer[parser.bufferCount++] = (char) read;
                        } while (read != '>');
                        if (read != -1) {
                            String declaration = new String(buffer, 0, parser.bufferCount);
                            int index = declaration.indexOf("encoding");
                            if (index != -1) {
                                // Steps from the word encoding to the first quote, then takes text
                                // up to the next matching quote, so single or double quotes both
                                // work.
                                while (declaration.charAt(index) != '"' && declaration.charAt(index) != '\'') {
                                    index++;
                                }
                                int start = index + 1;
                                encoding = declaration.substring(start, declaration.indexOf(declaration.charAt(index), start));
                            }
                        }
                        break;
                    }
                    default:
                        // A two-byte UTF-16 mark leaves two bytes that form the first character;
                        // e.g. FE FF 00 3C gives buffer[0] = 0x003C, '<'.
                        if ((chk & 0xFFFF0000) == 0xFEFF0000) {
                            encoding = "UTF-16BE";
                            buffer[0] = (char) (buffer[2] << 8 | buffer[3]);
                            parser.bufferCount = 1;
                        } else if ((chk & 0xFFFF0000) == 0xFFFE0000) {
                            encoding = "UTF-16LE";
                            // Little-endian order swaps the pair: FF FE 3C 00 gives buffer[3] << 8
                            // | buffer[2] = 0x003C.
                            buffer[0] = (char) (buffer[3] << 8 | buffer[2]);
                            parser.bufferCount = 1;
                        } else if ((chk & 0xFFFFFF00) == 0xEFBBBF00) {
                            encoding = "UTF-8";
                            buffer[0] = buffer[3];
                            parser.bufferCount = 1;
                        }
                        break;
                }
            }
            // Without a detected or declared encoding, UTF-8 is assumed.
            String charsetName = encoding == null ? "UTF-8" : encoding;
            // setInput resets the buffered count, so it is restored afterwards
            int bufferCount = parser.bufferCount;
            parser.setInput(new InputStreamReader(inputStream, charsetName));
            parser.bufferCount = bufferCount;
        } catch (Exception e) {
            String message = "Invalid stream or encoding: " + e.toString();
            // Any failure while sniffing or creating the reader is wrapped in SoapException with
            // the parser attached.
            throw new SoapException(message, parser, e);
        }

        // Event types: 2 = start tag, 3 = end tag
        parser.nextTag();
        // The reply must open with an Envelope start tag, or require throws.
        parser.require(2, "http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
        parser.getAttributeValue("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");
        parser.nextTag();
        // The Header is optional; when present its children are read into a Node.
        if (parser.eventType == 2 && parser.namespace.equals("http://schemas.xmlsoap.org/soap/envelope/") && parser.name.equals("Header")) {
            parser.nextTag();
            Node soapObject = new Node();
            soapObject.readFrom(parser);
            // Two passes over the children: the first counts SoapProperty entries to size the
            // array, the second copies them in order and skips anything else; with no children the
            // array is empty.
            int count = 0;
            for (int i = 0; ; i++) {
                Vector children = (Vector) soapObject.children;
                if (i >= (children == null ? 0 : children.size())) {
                    break;
                }
                if (((Vector) soapObject.children).elementAt(i) instanceof SoapProperty) {
                    count++;
                }
            }
            envelope.headerProperties = new SoapProperty[count];
            int k = 0;
            for (int i = 0; ; i++) {
                Vector children = (Vector) soapObject.children;
                if (i >= (children == null ? 0 : children.size())) {
                    break;
                }
                Object child = ((Vector) soapObject.children).elementAt(i);
                if (child instanceof SoapProperty) {
                    ((SoapProperty[]) envelope.headerProperties)[k] = (SoapProperty) child;
                    k++;
                }
            }
            // After readFrom the parser must sit on the Header end tag.
            parser.require(3, "http://schemas.xmlsoap.org/soap/envelope/", "Header");
            parser.nextTag();
        }
        // Body is mandatory whether or not a Header came first.
        parser.require(2, "http://schemas.xmlsoap.org/soap/envelope/", "Body");
        parser.getAttributeValue("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");
        // Cleared so the first body element can be taken when none is marked as root.
        envelope.response = null;
        parser.nextTag();
        // A Fault is stored as the response rather than thrown, so callers must check the response
        // type.
        if (parser.eventType == 2 && parser.namespace.equals("http://schemas.xmlsoap.org/soap/envelope/") && parser.name.equals("Fault")) {
            SoapFaultInfo fault = new SoapFaultInfo();
            parser.require(2, "http://schemas.xmlsoap.org/soap/envelope/", "Fault");
            // Loops while the next tag is a start tag: faultcode, faultstring and faultactor are
            // read as text, detail is read into a Node, and any other name throws.
            while (parser.nextTag() == 2) {
                String elementName = parser.name;
                if (!elementName.equals("detail")) {
                    if (elementName.equals("faultcode")) {
                        fault.code = parser.readText();
                    } else if (elementName.equals("faultstring")) {
                        fault.message = parser.readText();
                    } else if (elementName.equals("faultactor")) {
                        fault.actor = parser.readText();
                    } else {
                        String message = "unexpected tag:" + elementName;
                        throw new RuntimeException(message);
                    }
                    // Each text element must close with its own end tag.
                    parser.require(3, null, elementName);
                    continue;
                }
                (fault.detail = new Node()).readFrom(parser);
                // Reading detail can leave the parser on the Fault end tag, in which case the loop
                // stops here.
                if (parser.namespace.equals("http://schemas.xmlsoap.org/soap/envelope/") && parser.name.equals("Fault")) {
                    break;
                }
            }
            parser.require(3, "http://schemas.xmlsoap.org/soap/envelope/", "Fault");
            parser.nextTag();
            envelope.response = fault;
        } else {
            // Reads each top-level body element; one marked root=1 replaces the current response,
            // otherwise only the first is kept, so for A, then B with root=1, then C, the response
            // becomes A, then B, and C is read but not kept.
            while (parser.eventType == 2) {
                String root = parser.getAttributeValue("http://schemas.xmlsoap.org/soap/encoding/", "root");
                Object element = envelope.readValue(parser, null, -1, parser.namespace, parser.name, ElementTypes.OBJECT_TYPE);
                if ("1".equals(root) || envelope.response == null) {
                    envelope.response = element;
                }
                parser.nextTag();
            }
        }
        // The Body and Envelope end tags must follow in that order.
        parser.require(3, "http://schemas.xmlsoap.org/soap/envelope/", "Body");
        parser.nextTag();
        parser.require(3, "http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
        // The stream is closed and the connection released only after the whole envelope has been
        // checked.
        inputStream.close();
        httpURLConnection.disconnect();
    }
}
