package com.norlezo.deposito.interfaces;

import android.os.Bundle;

/**
 * Implemented by the deliveries screen: shows the delivery list selected by the bundle's filter.
 */
public interface PendingDeliveryListener {

    void showDeliveyList(Bundle bundle);
}
