/*
 * Binds one ADF element of an XPDE document through Simple XML annotations on private String
 * fields. The root is not strict and every child is optional, so missing children leave fields
 * null and unknown children are skipped. The application identifier, labels and extensions can be
 * read back, while some fields can only be written.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>ADF</i> element.
 */
@Root(name = "ADF", strict = false)
public class ADF {
    @Element(name = "Aid", required = false)
    private String aid;

    @Element(name = "Label", required = false)
    private String label;

    @Element(name = "PreferredName", required = false)
    private String preferredName;

    /**
     * priorityIndicator, languagePreference and issuerCodeTableIndex have setters but no getters,
     * so code can fill them for output but cannot read them back here.
     */
    @Element(name = "PriorityIndicator", required = false)
    private String priorityIndicator;

    @Element(name = "LanguagePreference", required = false)
    private String languagePreference;

    @Element(name = "IssuerCodeTableIndex", required = false)
    private String issuerCodeTableIndex;

    /**
     * The two extension fields have getters but no setters, so only the XML binding fills them.
     */
    @Element(name = "AppTagsExtension", required = false)
    private String appTagsExtension;

    @Element(name = "EmvTagsExtension", required = false)
    private String emvTagsExtension;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public void setPriorityIndicator(String priorityIndicator) {
        this.priorityIndicator = priorityIndicator;
    }

    public void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    public void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    public String getAppTagsExtension() {
        return appTagsExtension;
    }

    public String getEmvTagsExtension() {
        return emvTagsExtension;
    }
}
