/*
 * Turns PhoneSettingEvent posts on the default EventBus into IPhoneSetting calls. Subclasses call
 * register to start receiving, override only the callbacks they need, and call unRegister to stop.
 * Type 0, 1 and 2 select the progress, result and file size callback.
 */
package com.gallavio.sync.phonesetting.controller;

import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;

import de.greenrobot.event.EventBus;

public abstract class PhoneSettingCallback implements IPhoneSetting {

    protected void register() {
        EventBus.getDefault().register(this);
    }

    protected void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void OnProgress(int operationType,String dataType, int progress,int result) {}

    @Override
    public void onResult(int optationType,int result) {}

    @Override
    public void onFileSize(int optationType, String fileSize) {}

    /**
     * EventBus finds this method by its onEvent name; an event whose type is not 0, 1 or 2 is
     * dropped.
     */
    public void onEvent(PhoneSettingEvent event) {
        processEvent(event);
    }

    private void processEvent(PhoneSettingEvent event) {
        if (event.type == 0) {
            OnProgress(event.operationType,event.dataType, event.progress,event.result);
        } else if (1 == event.type) {
            onResult(event.operationType,event.result);
        } else if (2 == event.type) {
            onFileSize(event.operationType,event.fileSize);
        }
    }
}
