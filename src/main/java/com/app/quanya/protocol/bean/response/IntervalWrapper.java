package com.app.quanya.protocol.bean.response;

/**
 * Reply of getShortcutDay; the app reads nothing from it.
 */
public class IntervalWrapper {
}
