package com.google.firebase.crashlytics.internal.breadcrumbs;

/**
 * Stand-in for Firebase Crashlytics' internal BreadcrumbHandler: takes a breadcrumb to keep with
 * the next crash report.
 */
public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
