/*
 * Stand-in for androidx.emoji:emoji-bundled's BundledEmojiCompatConfig (not served here): the
 * configuration that would bundle an emoji font; the platform font is used instead.
 */
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
