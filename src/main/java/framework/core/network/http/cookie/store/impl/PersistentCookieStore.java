/*
 * Mirrors each added cookie into SharedPreferences as a JSON string and replays the saved cookies
 * into an in-memory store when constructed. The key is built from the host URI, name, domain and
 * path. Reads go to memory only, while adds and removals touch both stores. Expiry is saved as an
 * absolute millisecond time, so a restored cookie gets only its remaining lifetime as max-age.
 */
package framework.core.network.http.cookie.store.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie store that keeps its cookies in SharedPreferences, so they outlive the process.
 * Lookups go through an in-memory store, which also drops expired cookies.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "dg_cookie_store";

    /**
     * The default java.net store of a throwaway CookieManager. It holds the live cookies and
     * answers every lookup.
     */
    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Each prefs entry should be one serialized cookie. An entry that fails to parse, or lacks
        // a name, value or uri, is deleted instead of kept.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setHttpOnly(json.optBoolean("httpOnly"));
                // An expiry of -1 marks a cookie with no max-age, which is restored without one.
                // For example, a saved expiry of now plus 90000 ms restores as max-age 90 s. An
                // expiry at or before now deletes the entry.
                long expiry = json.optLong("expiry", -1);
                if (expiry >= 0) {
                    if (expiry <= now) {
                        prefs.edit().remove(entry.getKey()).apply();
                        continue;
                    }
                    cookie.setMaxAge((expiry - now) / 1000);
                }
                memory.add(URI.create(json.getString("uri")), cookie);
            } catch (Exception e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private static URI effectiveUri(URI uri) {
        try {
            return new URI(uri.getScheme() == null ? "http" : uri.getScheme(), uri.getHost(), null, null);
        } catch (Exception e) {
            return uri;
        }
    }

    /**
     * The same key is used for saving and for removal, so a cookie removed through the same host
     * finds its entry. A null domain or path appears as the text null.
     */
    private static String keyOf(URI uri, HttpCookie cookie) {
        return uri + "|" + cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        URI effective = effectiveUri(uri);
        // Memory gets the cookie before the expiry check. An expired cookie also deletes any saved
        // copy under the same key.
        memory.add(effective, cookie);
        String key = keyOf(effective, cookie);
        if (cookie.hasExpired()) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            // A max-age of -1 is saved as -1; any other max-age is saved as an absolute time. For
            // example, max-age 3600 is saved as now plus 3600000 ms.
            JSONObject json = new JSONObject()
                    .put("uri", effective.toString())
                    .put("name", cookie.getName())
                    .put("value", cookie.getValue())
                    .put("domain", cookie.getDomain())
                    .put("path", cookie.getPath())
                    .put("secure", cookie.getSecure())
                    .put("httpOnly", cookie.isHttpOnly())
                    .put("expiry", cookie.getMaxAge() < 0 ? -1
                            : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            prefs.edit().putString(key, json.toString()).apply();
        } catch (Exception ignore) {
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        URI effective = effectiveUri(uri);
        prefs.edit().remove(keyOf(effective, cookie)).apply();
        // Removes from memory under both the reduced and the original URI. The non-short-circuit |
        // makes both removals run.
        return memory.remove(effective, cookie) | memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears the whole prefs file, which holds only cookies written by this store.
        prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
