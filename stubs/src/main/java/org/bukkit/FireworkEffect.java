// Stand-in for Bukkit's FireworkEffect and its builder.
package org.bukkit;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final String text;

    private FireworkEffect(String text) {
        this.text = text;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return text;
    }

    public static final class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder flicker(boolean on) {
            text.append(on ? " flicker" : "");
            return this;
        }

        public Builder trail(boolean on) {
            text.append(on ? " trail" : "");
            return this;
        }

        public Builder withColor(Color c) {
            text.append(" colour ").append(c);
            return this;
        }

        public Builder withFade(Color c) {
            text.append(" fade ").append(c);
            return this;
        }

        public Builder with(Type type) {
            // Each call prefixes another type, where Bukkit's builder keeps only the last type
            // set.
            text.insert(0, type);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(text.toString());
        }
    }
}
