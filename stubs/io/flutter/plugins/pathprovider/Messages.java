/*
 * Stand-in for path_provider_android's pigeon-generated Messages (a pub package, not served by any
 * registry): the host API that Dart calls and the handlers that answer its channels, each reply
 * wrapped as pigeon does ([result], or [code, message, details] for an error).
 */
package io.flutter.plugins.pathprovider;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Messages {

    public enum StorageDirectory {
        ROOT, MUSIC, PODCASTS, RINGTONES, ALARMS, NOTIFICATIONS, PICTURES, MOVIES, DOWNLOADS, DCIM, DOCUMENTS
    }

    /**
     * Every throwable is wrapped alike, with its cause but no stack trace; pigeon's wrapError
     * keeps a FlutterError's own code, message and details and adds the stack trace for others.
     */
    static List<Object> wrapError(Throwable exception) {
        return Arrays.asList(exception.toString(), exception.getClass().getSimpleName(),
                "Cause: " + exception.getCause());
    }

    interface Answer {
        Object get();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void answer(BasicMessageChannel.Reply reply, Answer answer) {
        List<Object> wrapped = new ArrayList<>();
        try {
            wrapped.add(answer.get());
        } catch (Throwable exception) {
            wrapped = wrapError(exception);
        }
        reply.reply(wrapped);
    }

    public interface PathProviderApi {
        String getTemporaryPath();

        String getApplicationSupportPath();

        String getApplicationDocumentsPath();

        String getApplicationCachePath();

        String getExternalStoragePath();

        List<String> getExternalCachePaths();

        List<String> getExternalStoragePaths(StorageDirectory directory);

        /** The channels' codec: the standard one, which the messenger already speaks. */
        static MessageCodec<Object> getCodec() {
            return new MessageCodec<Object>() {
            };
        }

        static void a(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getExternalCachePaths);
        }

        static void b(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getApplicationDocumentsPath);
        }

        static void c(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getApplicationCachePath);
        }

        static void d(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getApplicationSupportPath);
        }

        static void e(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, () -> api.getExternalStoragePaths(
                    StorageDirectory.values()[((Number) ((List<?>) message).get(0)).intValue()]));
        }

        static void f(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getExternalStoragePath);
        }

        static void g(PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
            answer(reply, api::getTemporaryPath);
        }
    }
}
