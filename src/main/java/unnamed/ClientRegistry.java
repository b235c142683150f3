/*
 * Process-wide singleton that keeps realtime clients, REST clients and channels in
 * LongSparseArrays keyed by a long handle, and resolves a handle to a push object. Every lookup
 * synchronizes on the instance. getPush and getPushChannel try the REST table first and fall back
 * to the realtime table.
 */
package unnamed;

import android.util.LongSparseArray;

import io.ably.lib.types.AblyException;

import java.util.concurrent.atomic.AtomicLong;

public final class ClientRegistry {
    public static final ClientRegistry INSTANCE = new ClientRegistry();
    public final LongSparseArray realtimeClients = new LongSparseArray<>();
    public final LongSparseArray restClients = new LongSparseArray<>();
    public final LongSparseArray channelMap = new LongSparseArray<>();
    public final AtomicLong idCounter = new AtomicLong(1L);

    public final synchronized AblyPush getPush(long handle) {
        RealtimeClientWrapper client = findRestById(handle);
        return client != null ? client.push : findRealtimeById(handle).push;
    }

    public final PushChannel getPushChannel(String channelName, long handle) {
        synchronized (this) {
            RealtimeClientWrapper client;
            // This nested lock is on the same monitor that is already held, and Java monitors are
            // reentrant, so it never blocks.
            synchronized (this) {
                client = findRestById(handle);
                if (client == null) {
                    client = findRealtimeById(handle);
                }
            }
            // A handle found in neither table leaves client null, so this line throws
            // NullPointerException.
            ChannelSet channels = client.channels;
            ChannelHandle channel = null;
            try {
                // Looks up the channel by name within the client's ChannelSet.
                channel = channels.getChannel(channelName, null);
            } catch (AblyException e) {
                // The checked AblyException from the channel lookup is rethrown unchecked as
                // IllegalStateException, with the original kept as the cause.
                throw new IllegalStateException(e.getMessage(), e);
            }
            return channel.push;
        }
    }

    public final synchronized RestClientWrapper findRestById(long id) {
        return (RestClientWrapper) restClients.get(id);
    }

    public final synchronized RealtimeClientWrapper findRealtimeById(long id) {
        return (RealtimeClientWrapper) realtimeClients.get(id);
    }
}
