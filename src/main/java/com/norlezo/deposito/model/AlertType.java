package com.norlezo.deposito.model;

/**
 * Style of a toast or alert (colour and icon) shown by DialogHelper.
 */
public enum AlertType {

    ErrorType(0),
    WarningType(1),
    InfoType(2),
    SuccessType(3);

    private final int value;

    AlertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
