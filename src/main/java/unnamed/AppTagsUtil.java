/*
 * Appends tags to the builder and stores the builder's whole text, earlier tags included, as the
 * transaction's app tags.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;

/**
 * Adds TLV text to the app tags of a transaction.
 */
public final class AppTagsUtil {

    public static void appendTags(StringBuilder appTags, String tags, TransactionData transactionData) {
        transactionData.setAppTags(appTags.append(tags).toString());
    }
}
