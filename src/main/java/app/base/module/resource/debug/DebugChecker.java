package app.base.module.resource.debug;

import app.privacy.PrivacyDialogs;

/**
 * The start gate of the Application: the app's components (router, modules) start at once when
 * the user has already given the privacy consent; otherwise LauncherActivity asks first.
 */
public final class DebugChecker {

    private DebugChecker() {
    }

    public static boolean isEnabled() {
        // Despite the class and method names, this is only the privacy-consent flag.
        return PrivacyDialogs.isPrivacyAccepted();
    }
}
