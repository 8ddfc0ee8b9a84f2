/*
 * Holds the views of one settings row so they stay referenced. setThumbnail copies the checkbox
 * state into ThumbnailConfig, and it notifies SettingNotifier observers only when that state
 * differs from lastState.
 */
package com.vellefen.activity;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.setting.ThumbnailConfig;

/**
 * Setting interface setting entry behaviors package encapsulated, mainly used
 * to avoid garbage collected settings interface elements
 * 
 * 
 */
class ViewHolder {
    LinearLayout layout;

    ImageView leftImg;
    TextView rightText;
    LinearLayout rightLayout;
    TextView leftText;
    CheckBox rightCheck;
    ImageView rightImg;

    /**
     * Set right check status
     * 
     * @param isCheckedOrNot
     *            whether they choose
     */
    public void setRightCheck(boolean isCheckedOrNot) {
        rightCheck.setChecked(isCheckedOrNot);
    }

    public void setColor() {
        leftText.setTextColor(Color.RED);
    }

    public void setDefaultThumbnail(boolean flag) {
        rightCheck.setChecked(flag);
    }

    public void setThumbnail(Context cxt) {
        ThumbnailConfig.isThumbnailShow = rightCheck.isChecked();
        // Observers are notified only when the state changes. Calling twice with the same state
        // notifies once, because lastState is updated after the first notification.
        if (ThumbnailConfig.isThumbnailShow != ThumbnailConfig.lastState) {
            SettingNotifier notifier = SettingNotifier.getInstance();
            notifier.setChanged();
            notifier.notifyObservers(SettingChangeListener.UpdateType.THUMBNAIL);
            ThumbnailConfig.lastState = ThumbnailConfig.isThumbnailShow;
        }
        // The setting is stored on every call, whether or not observers were notified.
        ThumbnailConfig.SetThumbnail(ThumbnailConfig.isThumbnailShow);
    }

}
