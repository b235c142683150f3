/*
 * Maps MeanOfPaymentComplementaryData as a holder for one optional CardData element; a missing
 * CardData leaves getCardData() null, so check it before use.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>MeanOfPaymentComplementaryData</i> element.
 */
@Root(name = "MeanOfPaymentComplementaryData", strict = false)
public class MeanOfPaymentComplementaryData {
    @Element(name = "CardData", required = false)
    private CardData cardData;

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }
}
