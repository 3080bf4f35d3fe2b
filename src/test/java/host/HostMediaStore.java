/*
 * Sits in front of the MediaStore provider Robolectric registered, and forwards each call to it.
 * install() registers a wrapper around whatever provider is currently resolved for external
 * images. Only insert alters data, dropping a wildcard MIME type before forwarding; every other
 * call passes straight through.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;

/**
 * The device's MediaStore: Robolectric's FakeMediaProvider, except that an insert with a wildcard
 * type (image/*) takes the type of its display name's extension, as Android's MediaProvider does.
 */
public class HostMediaStore extends ContentProvider {

    private final ContentProvider store;

    private HostMediaStore(ContentProvider store) {
        this.store = store;
    }

    /** Puts this MediaStore in front of Robolectric's for the rest of the run. */
    public static void install() {
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A second install sees the wrapper itself and does nothing, so repeated calls never stack
        // wrappers.
        if (!(store instanceof HostMediaStore)) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            HostMediaStore host = new HostMediaStore(store);
            host.attachInfo(RuntimeEnvironment.getApplication(), info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, host);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; all state lives in the wrapped provider.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues copy = new ContentValues(values);
        if (String.valueOf(copy.getAsString(MediaStore.MediaColumns.MIME_TYPE)).endsWith("/*")) {
            copy.remove(MediaStore.MediaColumns.MIME_TYPE);
        }
        return store.insert(uri, copy);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return store.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return store.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Values pass unchanged here, so a wildcard type given to update is not stripped.
        return store.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }
}
