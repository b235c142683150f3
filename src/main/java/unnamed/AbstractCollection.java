/*
 * The caller's builder is changed in place and appendTimestamp returns nothing; the timestamp's
 * string form goes in unchanged before the separator.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;

/**
 * The base of the collection helpers; also writes a parameter table's creation time into a saved
 * settings line, followed by ";".
 */
public abstract class AbstractCollection {

    public static void appendTimestamp(HeaderParameterFile header, StringBuilder line) {
        line.append(header.getCreationTimestamp()).append(';');
    }
}
