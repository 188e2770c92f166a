/*
 * An Application subclass that adds nothing to Application.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Application;

public class ChannelApplication extends Application {
}
