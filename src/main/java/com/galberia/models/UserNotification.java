/*
 * Holds one server notification with its id and text; it has no setters, so the device only reads
 * it.
 */
package com.galberia.models;

/**
 * A message to the user; readAt is null while it is unread.
 */
public class UserNotification {

    private String id;
    private String message;
    private String readAt;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getReadAt() {
        return readAt;
    }
}
