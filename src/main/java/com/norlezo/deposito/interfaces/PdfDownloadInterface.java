package com.norlezo.deposito.interfaces;

/**
 * Result of a screen's PDF download: the local path of the saved file, or an error.
 */
public interface PdfDownloadInterface {

    void onSuccess(String path);

    void onError();
}
