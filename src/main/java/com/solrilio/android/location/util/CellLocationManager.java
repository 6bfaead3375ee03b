package com.solrilio.android.location.util;

/** The phone's cell location, as the push registration would report it (kept by the C2DM receiver). */
public class CellLocationManager {
}
