/*
 * Stand-in for the device's Android keystore, which Robolectric (the app's host here) does not have.
 * EncryptedSharedPreferences (PFmanager's "remember me") asks the JCA for the "AndroidKeyStore" provider: this
 * plain in-memory provider answers with a KeyStore and an AES KeyGenerator whose keys stay in this process, so the
 * app's own encryption code runs unchanged. Installed by the tests where they set up the host.
 */
package stubhost;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class FakeAndroidKeyStore extends Provider {

    /**
     * Keys live only in this static map, so unlike the Android keystore they vanish when the JVM
     * ends, and every Store instance sees the same entries.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once for this JVM. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new FakeAndroidKeyStore());
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the time of each call, not when the entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load do nothing, where the Android keystore keeps its entries on the device.
         */
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }

    /** AES keys for an android.security.keystore.KeyGenParameterSpec, kept under the spec's alias. */
    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        @Override protected void engineInit(SecureRandom random) { }

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override protected void engineInit(int keysize, SecureRandom random) { size = keysize; }

        @Override protected SecretKey engineGenerateKey() {
            try {
                // An ordinary SunJCE AES key whose bytes can be read out, whereas Android keystore
                // keys stay inside the keystore.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(size > 0 ? size : 256);
                SecretKey key = generator.generateKey();
                if (alias != null) {
                    KEYS.put(alias, key);
                }
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
