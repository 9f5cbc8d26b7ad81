package com.norlezo.deposito.model.entity;

/**
 * A push token of this device for one user. type is a TokenType value.
 */
public class UserToken {

    private String userId;
    private int type;
    private String tokenId;

    public UserToken(String userId, int type, String tokenId) {
        this.userId = userId;
        this.type = type;
        this.tokenId = tokenId;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getTokenId() {
        return tokenId;
    }
}
