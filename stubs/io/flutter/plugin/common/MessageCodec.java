/*
 * Stand-in for Flutter's Android embedding (not served by any registry): a channel's codec. The
 * stand-in messenger carries decoded values, so a codec names the channel's format only.
 */
package io.flutter.plugin.common;

/**
 * Empty, unlike Flutter's codec, which declares encodeMessage and decodeMessage.
 */
public interface MessageCodec<T> {
}
