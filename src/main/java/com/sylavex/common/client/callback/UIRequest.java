/*
 * Carries one request for the application's UI as public fields that callers may read or overwrite
 * directly. Every shorter constructor delegates to the eight-argument one, passing no timeout, no
 * authentication, no labels and zero lengths for what it leaves out. The image and the property
 * set are set by no constructor and stay null until their setters are called. toString renders the
 * fields one per line for logging.
 */
package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;

import java.util.Arrays;
import java.util.Set;

/**
 * A request to the application's UI, handed to UICallback.postUIRequest. The answer is the
 * chosen label, and for a key entry "label;typed text".
 */
public class UIRequest implements SylavexRequest {

    public ActionType actionType;
    public String message;
    /**
     * 0 when the request gives none.
     */
    public long timeoutMs;
    public boolean authNeeded;
    /**
     * Labels offered for a question or menu; null when none were given, which toString prints as
     * "null" through Arrays.toString.
     */
    public String[] labelList;
    /**
     * minLength and maxLength are set only by the full constructor; every shorter constructor
     * leaves both at 0, so a key entry built another way carries no length bounds.
     */
    public int minLength;
    public int maxLength;
    public MessageCode messageCode;
    public String imageBase64;
    public Set<String> properties;

    /**
     * Besides the zero and null defaults, this form sets the code to MessageCode.UNKNOWN, so
     * messageCode is never null when this constructor is used.
     */
    public UIRequest(ActionType actionType, String message) {
        this(actionType, message, 0L, false, null, 0, 0, MessageCode.UNKNOWN);
    }

    public UIRequest(ActionType actionType, String message, MessageCode messageCode) {
        this(actionType, message, 0L, false, null, 0, 0, messageCode);
    }

    public UIRequest(ActionType actionType, String message, long timeoutMs, MessageCode messageCode) {
        this(actionType, message, timeoutMs, false, null, 0, 0, messageCode);
    }

    public UIRequest(ActionType actionType, String message, long timeoutMs, boolean authNeeded,
                     String[] labelList, MessageCode messageCode) {
        this(actionType, message, timeoutMs, authNeeded, labelList, 0, 0, messageCode);
    }

    /**
     * The only constructor that assigns fields; imageBase64 and properties are not among its
     * arguments.
     */
    public UIRequest(ActionType actionType, String message, long timeoutMs, boolean authNeeded,
                     String[] labelList, int minLength, int maxLength, MessageCode messageCode) {
        this.actionType = actionType;
        this.message = message;
        this.timeoutMs = timeoutMs;
        this.authNeeded = authNeeded;
        this.labelList = labelList;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.messageCode = messageCode;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Replaces the array reference as given; the array is not copied.
     */
    public void setLabelList(String[] labelList) {
        this.labelList = labelList;
    }

    public MessageCode getMessageCode() {
        return messageCode;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public void setProperties(Set<String> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Each line ends with a newline so the output reads as a block in a log. The properties
        // line appears only when a set was given, while labelList prints even when null.
        return "UIRequest:\n" +
                "actionType:" + actionType + '\n' +
                "message:" + message + '\n' +
                "timeoutMs:" + timeoutMs + '\n' +
                "authNeeded:" + authNeeded + '\n' +
                "labelList:" + Arrays.toString(labelList) + '\n' +
                "minLength:" + minLength + '\n' +
                "maxLength:" + maxLength + '\n' +
                "messageCode:" + messageCode + '\n' +
                (properties != null ? "properties:" + properties + '\n' : "");
    }
}
