package com.norlezo.deposito.model;

/**
 * Kind of push token sent for the device.
 */
public enum TokenType {

    FirebaseType(1);

    private final int value;

    TokenType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
