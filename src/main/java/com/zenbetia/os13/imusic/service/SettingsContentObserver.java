/*
 * On every observed content change it sends an empty message with code 3 to the handler given at
 * construction, so that handler's owner reacts on its thread.
 */
package com.zenbetia.os13.imusic.service;

import android.database.ContentObserver;
import android.os.Handler;

public class SettingsContentObserver extends ContentObserver {
    private final Handler handler;

    public SettingsContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.handler.sendEmptyMessage(3);
    }
}
