/*
 * Fades a PanelButton's background from posted messages. A what of 0 removes the background
 * resource; any other value becomes the drawable's alpha (0 to 255) and triggers a redraw.
 */
package com.zenlalio.android.contacts.ui.base.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ButtonHandler extends Handler {
    final PanelButton button;

    ButtonHandler(PanelButton button) {
        super();
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 0:
            button.setBackgroundResource(0);
            break;
        default:
            Drawable bg = button.getBackground();
            if (bg != null) {
                bg.setAlpha(msg.what);
                button.invalidate();
            }
            break;
        }

    }
}
