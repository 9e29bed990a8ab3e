/*
 * Declares a key-store contract: a key alias, access to the public key and the private key entry,
 * a date-bounded key pair generator, a secret key, and calls to generate, delete and clear keys
 * and to test an alias.
 */
package com.evdedex.infra.controller

import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.UnrecoverableEntryException
import java.util.Calendar

import javax.crypto.SecretKey

internal interface AndroidInterface {
    val keyAlias: String
    @get:Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableEntryException::class)
    val publicKey: PublicKey?

    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun createKeyPairGenerator(startDate: Calendar, endDate: Calendar): KeyPairGenerator

    fun clear()
    val secretKey2: SecretKey
    fun generateKey()
    fun deleteKey()
    /**
     * Takes its own alias argument, so it can test aliases other than keyAlias, and may throw
     * KeyStoreException.
     */
    @Throws(KeyStoreException::class)
    fun containsAlias2(keyAlias: String): Boolean
    @get:Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableEntryException::class)
    val privateKeyEntry: KeyStore.PrivateKeyEntry
}
