/*
 * Kinds of UI request, read by a UIRequest from its actionType field.
 */
package com.sylavex.common.client.callback;

/**
 * What a UI request asks of the application: show a message, ask a question, offer a menu or
 * take a key entry.
 */
public enum ActionType {
    MESSAGE,
    QUESTION,
    MENU,
    KEYS_ENTRY
}
