// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat.model;

/**
 * Lacks the numeric code that the SDK enum gives each type.
 */
public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
