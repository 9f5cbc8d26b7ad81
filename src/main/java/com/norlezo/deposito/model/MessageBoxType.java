package com.norlezo.deposito.model;

/**
 * Which box of messages the popup opens on: received, sent or all.
 */
public enum MessageBoxType {

    MessageInboxType(0),
    MessageOutboxType(1),
    MessageAllType(2);

    private final int value;

    MessageBoxType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
