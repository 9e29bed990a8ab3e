package com.selvilor.specialtyrx.ui.interfaces;

/**
 * Receives the value that EncryptionHelper's page has encrypted.
 */
public interface ReceiveEncryptedDataInterface {
    void receiveEncryptedData(String data);
}
