/*
 * Receives Firebase token refreshes and passes each new token to UserController.sendTokenIfNeeded.
 * This class keeps no copy of the token.
 */
package com.norlezo.deposito.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norlezo.deposito.model.controller.UserController;

public class FirebaseTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String refreshedToken) {
        UserController.getInstance().sendTokenIfNeeded(refreshedToken);
    }
}
