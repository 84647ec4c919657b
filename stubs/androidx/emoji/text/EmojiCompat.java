/*
 * Stand-in for androidx.emoji:emoji's EmojiCompat (the artifact is not served here). The app only
 * initializes it once at start-up; with the platform's own emoji font nothing more is needed, so
 * init just keeps the configuration.
 */
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat(config);
        }
        return instance;
    }

    public abstract static class Config {
    }
}
