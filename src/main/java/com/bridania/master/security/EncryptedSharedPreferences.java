package com.bridania.master.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The single encrypted store of the app: keys stay readable, each value is kept AES-encrypted
 * (with its type) in an ordinary private preferences file. The AES key is made once and kept in
 * a private preferences file of its own.
 */
public class EncryptedSharedPreferences implements SharedPreferences {

    private static final String PREFS_NAME = "EncryptedSharedPreferences";
    private static final String KEY_PREFS_NAME = "EncryptedSharedPreferencesKey";
    private static final String KEY_NAME = "aes_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences store;
    private final SecretKey key;

    public EncryptedSharedPreferences(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        store = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        key = loadKey(appContext.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE));
    }

    private static synchronized SecretKey loadKey(SharedPreferences keyPrefs) {
        String encoded = keyPrefs.getString(KEY_NAME, null);
        if (encoded == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128, new SecureRandom());
                encoded = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Cannot create the preferences key", e);
            }
            keyPrefs.edit().putString(KEY_NAME, encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    private String encrypt(char type, String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal((type + value).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt preference value", e);
        }
    }

    /** Returns the type character followed by the plain value. */
    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot decrypt preference value", e);
        }
    }

    private static Object toValue(String plain) {
        String value = plain.substring(1);
        switch (plain.charAt(0)) {
            case 'b': return Boolean.valueOf(value);
            case 'i': return Integer.valueOf(value);
            case 'l': return Long.valueOf(value);
            case 'f': return Float.valueOf(value);
            case 'S':
                // each item is Base64 followed by ",", so the last piece of the split is empty
                Set<String> set = new HashSet<>();
                String[] items = value.split(",", -1);
                for (int i = 0; i < items.length - 1; i++) {
                    set.add(new String(Base64.decode(items[i], Base64.NO_WRAP), StandardCharsets.UTF_8));
                }
                return set;
            default: return value;
        }
    }

    private Object read(String key) {
        String stored = store.getString(key, null);
        return stored == null ? null : toValue(decrypt(stored));
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (String name : store.getAll().keySet()) {
            all.put(name, read(name));
        }
        return all;
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = read(key);
        return value == null ? defValue : (String) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = read(key);
        return value == null ? defValues : (Set<String>) value;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = read(key);
        return value == null ? defValue : (Integer) value;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = read(key);
        return value == null ? defValue : (Long) value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = read(key);
        return value == null ? defValue : (Float) value;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = read(key);
        return value == null ? defValue : (Boolean) value;
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    public SettingsEditor getEditor() {
        return new SettingsEditor(store.edit());
    }

    @Override
    public SettingsEditor edit() {
        return getEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Writes through to the underlying file, encrypting each value; a null value removes the key.
     */
    public final class SettingsEditor implements SharedPreferences.Editor {

        private final SharedPreferences.Editor editor;

        SettingsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        private SettingsEditor put(String key, char type, Object value) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, encrypt(type, String.valueOf(value)));
            }
            return this;
        }

        @Override
        public SettingsEditor putString(String key, String value) {
            return put(key, 's', value);
        }

        @Override
        public SettingsEditor putStringSet(String key, Set<String> values) {
            if (values == null) {
                return put(key, 'S', null);
            }
            StringBuilder joined = new StringBuilder();
            for (String item : values) {
                joined.append(Base64.encodeToString(item.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).append(',');
            }
            return put(key, 'S', joined);
        }

        @Override
        public SettingsEditor putInt(String key, int value) {
            return put(key, 'i', value);
        }

        @Override
        public SettingsEditor putLong(String key, long value) {
            return put(key, 'l', value);
        }

        @Override
        public SettingsEditor putFloat(String key, float value) {
            return put(key, 'f', value);
        }

        @Override
        public SettingsEditor putBoolean(String key, boolean value) {
            return put(key, 'b', value);
        }

        @Override
        public SettingsEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public SettingsEditor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
