// Stand-in for Google Analytics' hit builders (not served here): their setters become a hit's
// Measurement Protocol parameters.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each hit as a map of Measurement Protocol parameters, one parameter per setter, with the
 * hit type set by the subclass constructor. The library's builders have more setters and an
 * EventBuilder constructor taking category and action; this stub keeps only those shown.
 */
public class HitBuilders {
    private static final String[][] CAMPAIGN_PARAMS = {
            {"utm_campaign", "&cn"}, {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_term", "&ck"},
            {"utm_content", "&cc"}, {"utm_id", "&ci"}, {"gclid", "&gclid"}};

    @SuppressWarnings("unchecked")
    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> mParams = new HashMap<>();

        protected HitBuilder(String hitType) {
            set("&t", hitType);
        }

        protected final T set(String name, String value) {
            mParams.put(name, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("&cm" + index, Float.toString(metric));
        }

        /** Reads the campaign from the utm_ parameters (and gclid) of the URL's query. */
        public T setCampaignParamsFromUrl(String utmParams) {
            if (utmParams == null || utmParams.indexOf('?') < 0) {
                return (T) this;
            }
            for (String pair : utmParams.substring(utmParams.indexOf('?') + 1).split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                for (String[] param : CAMPAIGN_PARAMS) {
                    if (param[0].equals(pair.substring(0, equals))) {
                        set(param[1], decode(pair.substring(equals + 1)));
                    }
                }
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
