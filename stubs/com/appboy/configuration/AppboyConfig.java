// Stand-in for Braze (Appboy)'s configuration: the values the app sets through the builder.
package com.appboy.configuration;

/**
 * Holds the values set on its builder in public final fields; build copies each builder field into
 * a new instance, so later setter calls on the same builder don't change configs already built.
 */
public class AppboyConfig {
    public final String apiKey;
    public final String customEndpoint;
    public final boolean firebaseCloudMessagingRegistrationEnabled;
    public final String firebaseCloudMessagingSenderIdKey;
    public final boolean handlePushDeepLinksAutomatically;
    public final boolean locationCollectionEnabled;
    public final String smallNotificationIcon;

    private AppboyConfig(Builder builder) {
        apiKey = builder.apiKey;
        customEndpoint = builder.customEndpoint;
        firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
        firebaseCloudMessagingSenderIdKey = builder.firebaseCloudMessagingSenderIdKey;
        handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
        locationCollectionEnabled = builder.locationCollectionEnabled;
        smallNotificationIcon = builder.smallNotificationIcon;
    }

    public static class Builder {
        private String apiKey;
        private String customEndpoint;
        private boolean firebaseCloudMessagingRegistrationEnabled;
        private String firebaseCloudMessagingSenderIdKey;
        private boolean handlePushDeepLinksAutomatically;
        private boolean locationCollectionEnabled;
        private String smallNotificationIcon;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            this.customEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
            this.firebaseCloudMessagingSenderIdKey = senderIdKey;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public Builder setIsLocationCollectionEnabled(boolean enabled) {
            this.locationCollectionEnabled = enabled;
            return this;
        }

        public Builder setSmallNotificationIcon(String iconResourceId) {
            this.smallNotificationIcon = iconResourceId;
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
