package sh.lilith.lilithchat.providers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * FileProvider of the chat SDK that resolves its own authority when building content URIs.
 */
public class SDKFileProvider extends FileProvider
{
    /**
     * Return a content URI for a given file path using this provider's authority.
     *
     * @param context The app's {@link Context}.
     * @param filePath A file path to get the content URI.
     * @return A content URI for the file, or null if the path or context is null.
     */
    public static final Uri getUriForFile(final Context context, String filePath) {
        // A null path or context returns null instead of throwing.
        if(filePath == null || context == null) {
            return null;
        }
        return getUriForFile(context, new File(filePath));
    }

    /**
     * Return a content URI for a given file using this provider's authority, falling back to
     * the package-based authority when the provider cannot be found.
     *
     * @param context The app's {@link Context}.
     * @param file A file to get the content URI.
     * @return A content URI for the file, or null if the file or context is null.
     */
    public static final Uri getUriForFile(final Context context, File file)
    {
        if(file == null || context == null) {
            return null;
        }

        // Looks up this class's own manifest entry, so the authority follows whatever the host app
        // declared.
        ComponentName componentName = new ComponentName(context, SDKFileProvider.class.getName());
        ProviderInfo providerInfo = null;
        String authority = null;

        try {

            providerInfo = context.getPackageManager().getProviderInfo(componentName
                    , 1073741824);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // If the provider is not found, the authority falls back to
        // "<package>.lilith.chat.provider". This only works if the host app declares that
        // authority.
        if(providerInfo != null) {
            authority = providerInfo.authority;
        } else {
            authority = context.getPackageName() + ".lilith.chat.provider";
        }

        return getUriForFile(context, authority, file);
    }
}
