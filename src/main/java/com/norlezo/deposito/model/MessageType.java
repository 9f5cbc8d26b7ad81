package com.norlezo.deposito.model;

/**
 * What the message popup lists: messages between users or notifications.
 */
public enum MessageType {

    MessageType(0),
    NotificationType(1);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
