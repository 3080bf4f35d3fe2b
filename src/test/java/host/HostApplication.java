package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.zendemex.app.DGAppApplication;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app's Application as Android starts it: Robolectric builds the Application but not the
 * content providers of the manifest, so they are created here, after attachBaseContext and before
 * Application.onCreate, as the platform does.
 */
public class HostApplication extends DGAppApplication {

    @Override
    public void onCreate() {
        // This runs before super.onCreate, so the app's own onCreate can already reach its
        // providers through the ContentResolver.
        installProviders(this);
        super.onCreate();
    }

    /** Creates and registers each content provider that the manifest declares. */
    public static void installProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            // A manifest with no providers leaves this null rather than an empty array.
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo providerInfo : info.providers) {
                // Each provider needs a no-argument constructor. Any failure stops the run instead
                // of leaving a provider out.
                ContentProvider provider = (ContentProvider) Class.forName(providerInfo.name).getDeclaredConstructor().newInstance();
                // attachInfo also calls the provider's onCreate, so the provider is ready before
                // it is registered.
                provider.attachInfo(app, providerInfo);
                ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot create the manifest's content providers", e);
        }
    }
}
