/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves. The app only keeps one
 * per signed-in user; it records and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
