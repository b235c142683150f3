/*
 * Stand-in for path_provider_android's plugin class (a pub package, not served by any registry):
 * answers PathProviderApi with the app's directories from its Context, on the pigeon channels
 * dev.flutter.pigeon.path_provider_android.PathProviderApi.<method>.
 */
package io.flutter.plugins.pathprovider;

import android.content.Context;
import android.os.Environment;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import unnamed.PathProviderHandler;

public class PathProviderPlugin implements FlutterPlugin, Messages.PathProviderApi {
    /** In the order of the handler ids that PathProviderHandler dispatches on. */
    private static final String[] METHODS = {"getTemporaryPath", "getApplicationSupportPath",
            "getApplicationDocumentsPath", "getApplicationCachePath", "getExternalStoragePath",
            "getExternalCachePaths", "getExternalStoragePaths"};

    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        setUp(binding.getBinaryMessenger(), null);
    }

    static void setUp(BinaryMessenger messenger, Messages.PathProviderApi api) {
        for (int i = 0; i < METHODS.length; i++) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger,
                    "dev.flutter.pigeon.path_provider_android.PathProviderApi." + METHODS[i],
                    Messages.PathProviderApi.getCodec());
            channel.setMessageHandler(api == null ? null : new PathProviderHandler(api, i));
        }
    }

    @Override
    public String getTemporaryPath() {
        return context.getCacheDir().getPath();
    }

    @Override
    public String getApplicationSupportPath() {
        // Takes getFilesDir's path as it is, unlike path_provider_android, whose PathUtils falls
        // back to a files folder under the data directory when getFilesDir gives null.
        return context.getFilesDir().getPath();
    }

    @Override
    public String getApplicationDocumentsPath() {
        return context.getDir("flutter", Context.MODE_PRIVATE).getPath();
    }

    @Override
    public String getApplicationCachePath() {
        return context.getCacheDir().getPath();
    }

    @Override
    public String getExternalStoragePath() {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    @Override
    public List<String> getExternalCachePaths() {
        return paths(context.getExternalCacheDirs());
    }

    @Override
    public List<String> getExternalStoragePaths(Messages.StorageDirectory directory) {
        return paths(context.getExternalFilesDirs(storageDirectoryType(directory)));
    }

    private static List<String> paths(File[] dirs) {
        List<String> paths = new ArrayList<>();
        for (File dir : dirs) {
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }

    private static String storageDirectoryType(Messages.StorageDirectory directory) {
        switch (directory) {
            case ROOT:
                return null;
            case MUSIC:
                return Environment.DIRECTORY_MUSIC;
            case PODCASTS:
                return Environment.DIRECTORY_PODCASTS;
            case RINGTONES:
                return Environment.DIRECTORY_RINGTONES;
            case ALARMS:
                return Environment.DIRECTORY_ALARMS;
            case NOTIFICATIONS:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case PICTURES:
                return Environment.DIRECTORY_PICTURES;
            case MOVIES:
                return Environment.DIRECTORY_MOVIES;
            case DOWNLOADS:
                return Environment.DIRECTORY_DOWNLOADS;
            case DCIM:
                return Environment.DIRECTORY_DCIM;
            default:
                return Environment.DIRECTORY_DOCUMENTS;
        }
    }
}
