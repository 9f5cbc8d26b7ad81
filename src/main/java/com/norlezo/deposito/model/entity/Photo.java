package com.norlezo.deposito.model.entity;

/**
 * A photo taken for a payment (the camera screen allows only one).
 */
public class Photo {


    public Photo() {
    }

}
