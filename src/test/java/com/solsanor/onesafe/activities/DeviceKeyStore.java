/*
 * Registers in-memory providers so that code asking for an "AndroidKeyStore" key store, AES key
 * generator or RSA key pair generator, or for an "AndroidOpenSSL" RSA cipher, gets implementations
 * backed by the JDK. All of them share one static map from alias to entry. The generators add an
 * entry when they were initialised with a spec that names an alias, and Store reads those entries
 * back. An entry holds a key and its certificate chain: an AES key has no chain, while an RSA
 * private key has a one-certificate chain whose certificate carries the public key. install() must
 * run before any lookup, and because it also empties the map, each test starts with no aliases.
 */
package com.solsanor.onesafe.activities;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store, which Robolectric lacks: an in-memory "AndroidKeyStore" provider (key
 * store, AES key generator, RSA key pair generator keyed by the specs' alias) and the
 * "AndroidOpenSSL" RSA cipher, backed by the JDK's own algorithms, so the fingerprint path that
 * keeps the password under a key store key can run.
 */
final class DeviceKeyStore {

    /**
     * Alias to {key, certificate chain}. Store and both generators share this map, and being
     * static it lets a key made by a generator show up in any KeyStore instance opened later.
     */
    private static final Map<String, Object[]> ENTRIES = new HashMap<>();

    private DeviceKeyStore() {
    }

    /** Adds the providers once and empties the store. */
    static synchronized void install() {
        // The name check stops a second call from registering duplicate providers, so a later call
        // only empties the map.
        if (Security.getProvider("AndroidKeyStore") == null) {
            // An anonymous subclass is needed because Provider's constructors are protected.
            java.security.Provider keyStore = new java.security.Provider("AndroidKeyStore", "1.0", "device key store") {
            };
            // JCA maps each "Type.Algorithm" key to a class name and creates that class by
            // reflection through its public no-argument constructor, which is why the nested
            // classes are public and static.
            keyStore.put("KeyStore.AndroidKeyStore", Store.class.getName());
            keyStore.put("KeyGenerator.AES", AesGenerator.class.getName());
            keyStore.put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
            Security.addProvider(keyStore);
            // A separate provider name lets Cipher.getInstance with the provider "AndroidOpenSSL"
            // find RsaCipher.
            java.security.Provider openSsl = new java.security.Provider("AndroidOpenSSL", "1.0", "device RSA cipher") {
            };
            openSsl.put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
            Security.addProvider(openSsl);
        }
        // This runs on every call, even when the providers are already registered, so keys from an
        // earlier test are gone.
        ENTRIES.clear();
    }

    /** Alias named by a KeyGenParameterSpec or KeyPairGeneratorSpec. */
    private static String alias(AlgorithmParameterSpec spec) {
        // Reflection reads the alias from any spec class that has a public getKeystoreAlias
        // method; a spec without one ends in IllegalArgumentException.
        try {
            return (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A KeyStore view over the shared map; load and store do nothing, so KeyStore.load(null)
     * succeeds and the entries stay in memory only.
     */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Key) entry[0];
        }
        @Override public java.security.KeyStore.Entry engineGetEntry(String alias,
                java.security.KeyStore.ProtectionParameter protection) {
            Object[] entry = ENTRIES.get(alias);
            if (entry == null) {
                return null;
            }
            // Anything that is not a SecretKey is treated as a private key. PrivateKeyEntry needs
            // a non-empty chain, and the entries RsaGenerator writes always carry one certificate.
            return entry[0] instanceof SecretKey ? new java.security.KeyStore.SecretKeyEntry((SecretKey) entry[0])
                    : new java.security.KeyStore.PrivateKeyEntry((java.security.PrivateKey) entry[0], (Certificate[]) entry[1]);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Object[] entry = ENTRIES.get(alias);
            return entry == null ? null : (Certificate[]) entry[1];
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            // For an RSA alias this is the KeyCertificate, whose getPublicKey gives the public
            // half; AES and unknown aliases give null.
            return chain == null ? null : chain[0];
        }
        @Override public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so an existing alias reports the time of the call.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // A second call with the same alias replaces the entry, and the password is ignored.
            ENTRIES.put(alias, new Object[]{key, chain});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }
        @Override public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }
        @Override public int engineSize() {
            return ENTRIES.size();
        }
        @Override public boolean engineIsKeyEntry(String alias) {
            // Every stored entry counts as a key entry, so none is ever a certificate entry.
            return ENTRIES.containsKey(alias);
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            return false;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
        }
        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /**
     * Always makes a 256-bit key from its own SecureRandom, ignoring the requested size and the
     * random passed in.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) {
        }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only this initialiser sets an alias; without it the key is returned but not stored.
            alias = alias(params);
        }
        @Override protected void engineInit(int keysize, SecureRandom random) {
        }
        @Override protected SecretKey engineGenerateKey() {
            // 32 bytes gives 256 bits, whatever key size engineInit(int, ...) asked for.
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) {
                ENTRIES.put(alias, new Object[]{key, null});
            }
            return key;
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) {
        }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = alias(params);
        }
        @Override public KeyPair generateKeyPair() {
            try {
                // Naming SunRsaSign keeps the lookup away from this provider's own
                // KeyPairGenerator.RSA registration; each pair is 2048 bits.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                // Only the private key is stored. The public key is reached through
                // engineGetCertificate(alias).getPublicKey().
                ENTRIES.put(alias, new Object[]{pair.getPrivate(), new Certificate[]{new KeyCertificate(pair.getPublic())}});
                return pair;
            } catch (Exception e) {
                // generateKeyPair can't throw checked exceptions, so a provider or algorithm
                // failure is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The certificate of a key pair entry: it only carries the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            // There is no encoded certificate, so getEncoded returns the public key's own
            // encoding.
            super("X.509");
            this.key = key;
        }
        @Override public byte[] getEncoded() {
            return key.getEncoded();
        }
        @Override public void verify(PublicKey key) {
        }
        @Override public void verify(PublicKey key, String sigProvider) {
        }
        @Override public String toString() {
            return "certificate of " + key.getAlgorithm() + " key";
        }
        @Override public PublicKey getPublicKey() {
            return key;
        }
    }

    /** RSA/ECB/PKCS1Padding of the JDK under the device provider's name. */
    public static final class RsaCipher extends CipherSpi {
        /**
         * Every engine call is forwarded to this JDK cipher, which fixes the transformation.
         */
        private final Cipher cipher;

        public RsaCipher() throws Exception {
            // Asking for SunJCE by name keeps the lookup from resolving to this same class through
            // the AndroidOpenSSL registration.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }
        /** The provider framework passes no array when there is no input; the JDK cipher wants one. */
        private static byte[] orEmpty(byte[] input) {
            return input == null ? new byte[0] : input;
        }
        /**
         * Mode and padding come from the delegate's transformation, so these setters do nothing.
         */
        @Override protected void engineSetMode(String mode) {
        }
        @Override protected void engineSetPadding(String padding) {
        }
        @Override protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }
        @Override protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }
        @Override protected byte[] engineGetIV() {
            return cipher.getIV();
        }
        @Override protected java.security.AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }
        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            // The delegate checks the key; for example, decryption with the private key from Store
            // and encryption with the certificate's public key.
            cipher.init(opmode, key, random);
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }
        @Override protected void engineInit(int opmode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }
        @Override protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(orEmpty(input), inputOffset, inputLen);
        }
        @Override protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(orEmpty(input), inputOffset, inputLen, output, outputOffset);
        }
        @Override protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            // With a 2048-bit key, encryption takes at most 245 bytes of input (256 minus 11 bytes
            // of PKCS#1 padding) and returns one 256-byte block.
            return cipher.doFinal(orEmpty(input), inputOffset, inputLen);
        }
        @Override protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(orEmpty(input), inputOffset, inputLen, output, outputOffset);
        }
    }
}
