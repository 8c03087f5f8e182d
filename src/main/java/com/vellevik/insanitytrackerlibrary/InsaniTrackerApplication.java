/*
 * Empty Application subclass; BaseActivity.getApp casts getApplication() to this type.
 */
package com.vellevik.insanitytrackerlibrary;

import android.app.Application;

public class InsaniTrackerApplication extends Application {

}
