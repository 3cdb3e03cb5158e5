// Stand-in for the licence policy the project's code writes as com.google.android.vending.licensing.o
// (a modified and obfuscated Licensing Verification Library policy, used as the app's licence store;
// the real name cannot be told, so the written one is kept). It keeps what the code records in it
// in the app's SharedPreferences: products recorded as owned (c), products recorded as pending (d),
// and the active option (p). Method letters are those the code calls.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

public class o implements Policy {

    private static final String PREFS_NAME = "com.google.android.vending.licensing.o";
    private static final String OWNED = "owned.";
    private static final String PENDING = "pending.";
    private static final String ACTIVE = "active";

    private final SharedPreferences preferences;
    private final AESObfuscator obfuscator;

    public o(Context context, AESObfuscator obfuscator) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    /** Records a product as owned (its purchase, if pending, is no longer). */
    public void c(String sku) {
        preferences.edit().putBoolean(OWNED + sku, true).remove(PENDING + sku).apply();
    }

    /** Records whether a product's purchase is pending. */
    public void d(String sku, boolean pending) {
        preferences.edit().putBoolean(PENDING + sku, pending).apply();
    }

    /** Whether the product or option id was recorded as owned. */
    public boolean f(String id) {
        return preferences.getBoolean(OWNED + id, false);
    }

    /** Whether the product is licensed, that is recorded as owned. */
    public boolean g(String sku) {
        return preferences.getBoolean(OWNED + sku, false);
    }

    /** The active option recorded by p, or "" when none was. */
    public String i() {
        return preferences.getString(ACTIVE, "");
    }

    /** Records the active option. */
    public void p(String name) {
        preferences.edit().putString(ACTIVE, name).apply();
    }

    /** What is recorded, as text. */
    public String n() {
        Map<String, ?> all = new TreeMap<>(preferences.getAll());
        return all.isEmpty() ? "nothing recorded" : all.toString();
    }
}
