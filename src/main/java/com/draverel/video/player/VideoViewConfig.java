/*
 * Immutable player settings made through Builder. The builder collects the logging switch, a
 * PlayerFactory and a PlayerLogger, and build passes the builder to the private constructor. The
 * constructor copies these values into final fields, and VideoViewManager hands the result out as
 * the shared config.
 */
package com.draverel.video.player;

import com.draverel.video.factory.PlayerFactory;
import com.draverel.video.util.PlayerLogger;

/**
 * What every VideoView plays through, and whether it logs its state changes.
 */
public class VideoViewConfig {

    final boolean enabled;
    final PlayerFactory playerFactory;
    final PlayerLogger logger;

    private VideoViewConfig(Builder builder) {
        enabled = builder.enabled;
        // With no factory set, PlayerFactory.create() supplies one, so playerFactory is never null
        // after build.
        playerFactory = builder.playerFactory != null ? builder.playerFactory : PlayerFactory.create();
        logger = builder.logger;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Left unset, logging is off and the logger is null.
         */
        private boolean enabled;
        private PlayerFactory playerFactory;
        private PlayerLogger logger;

        /** Logging through the logger is on. */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public Builder setLogger(PlayerLogger logger) {
            this.logger = logger;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
