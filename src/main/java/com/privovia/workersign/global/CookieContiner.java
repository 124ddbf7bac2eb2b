/*
 * Keeps cookies in a Properties map inside one process-wide instance, created on the first
 * getInstance and loaded from a file in the Java temp directory when that file exists. put changes
 * memory only; save writes the whole map back, so cookies survive to the next run only after save.
 * getCookies joins the entries into one header value.
 */
package com.privovia.workersign.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the server's cookies, kept in the app's temporary directory between runs.
 */
public class CookieContiner {
    private static CookieContiner instance;
    private final Properties cookies = new Properties();
    private final File file = new File(System.getProperty("java.io.tmpdir"), "cookies.properties");

    private CookieContiner() {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                cookies.load(in);
            } catch (IOException e) {
                // An unreadable file stops the loading there, and the instance is still created.
                e.printStackTrace();
            }
        }
    }

    public static synchronized CookieContiner getInstance() {
        if (instance == null) {
            instance = new CookieContiner();
        }
        return instance;
    }

    public void put(String key, String value) {
        // An existing key is overwritten with the new value.
        cookies.setProperty(key, value);
    }

    public void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            cookies.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cookies as a Cookie header value: "key=value; key=value".
     */
    public String getCookies() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Object, Object> entry : cookies.entrySet()) {
            // The separator goes only between entries: {a=1, b=2} gives "a=1; b=2"; order follows
            // the Properties hash table, not the insertion order.
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }
}
