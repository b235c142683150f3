/*
 * Resolves standard charsets once, at class load, and keeps UTF-8 and US-ASCII in static fields;
 * UTF-16 in its three forms and ISO-8859-1 are looked up and null-checked but not stored.
 */
package unnamed;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

public abstract class CharsetConstants {

    public static final Charset utf8Charset;
    public static final Charset asciiCharset;

    static {
        Charset utf8 = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(utf8, "forName(...)");
        utf8Charset = utf8;
        // These lookups run only for their null checks; their results are discarded.
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16BE"), "forName(...)");
        Intrinsics.checkNotNullExpressionValue(Charset.forName("UTF-16LE"), "forName(...)");
        Charset ascii = Charset.forName("US-ASCII");
        Intrinsics.checkNotNullExpressionValue(ascii, "forName(...)");
        asciiCharset = ascii;
        Intrinsics.checkNotNullExpressionValue(Charset.forName("ISO-8859-1"), "forName(...)");
    }

}
