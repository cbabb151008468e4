/*
 * Stand-in for the old Google Analytics SDK's event builder (com.google.analytics.tracking.android).
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects event fields under plain names such as "category", unlike the library, whose event keys
 * are Analytics field codes.
 */
public class MapBuilder {

    final Map<String, String> event = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.event.put("category", category);
        builder.event.put("action", action);
        builder.event.put("label", label);
        if (value != null)
            builder.event.put("value", value.toString());
        return builder;
    }

    public Map<String, String> build() {
        return event;
    }
}
