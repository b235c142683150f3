/*
 * Maps User: uid, token and password strings, an optional PersonDetails, and any number of
 * Property key and value pairs written as siblings. Every string is kept verbatim. The property
 * list has no setter, so properties are added in place to the live list that getPropertyList
 * returns.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>User</i> element.
 */
@Root(name = "User", strict = false)
public class User {
    @Element(name = "Uid", required = false)
    private String uid;

    @Element(name = "Token", required = false)
    private String token;

    @Element(name = "Passwd", required = false)
    private String passwd;

    /**
     * Null when the element is absent; the language is reached only through this object.
     */
    @Element(name = "PersonDetails", required = false)
    private PersonDetails personDetails;

    /**
     * When written, the Property elements follow the list's order.
     */
    @ElementList(entry = "Property", inline = true, required = false)
    private List<Property> propertyList = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public PersonDetails getPersonDetails() {
        return personDetails;
    }

    public void setPersonDetails(PersonDetails personDetails) {
        this.personDetails = personDetails;
    }

    public List<Property> getPropertyList() {
        return propertyList;
    }
}
