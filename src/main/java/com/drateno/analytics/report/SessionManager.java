package com.drateno.analytics.report;

import java.util.UUID;

public class SessionManager {
    /**
     * One id for the app's process, sent with every event record.
     */
    public static String sessionId = UUID.randomUUID().toString();
}
