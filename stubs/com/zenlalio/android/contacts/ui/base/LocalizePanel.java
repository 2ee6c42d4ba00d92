// Plain stand-in for the phone maker's A-Z contact search panel (its contacts jar is not served): it has no keyboard, keeps its shown state, tells its listeners and reports an empty search (no letters typed).
package com.zenlalio.android.contacts.ui.base;

import android.app.Activity;
import android.view.View;

import com.zenlalio.android.contacts.filter.FilterChain;
import com.zenlalio.android.contacts.localize.LocalizeResult;

public class LocalizePanel {

    /** Start data of the panel. */
    public static class InitItem {
    }

    public interface OnLocalizeListener {
        void onSearchViewClick();

        void onSettingLocalizePanel(boolean finish);

        void onSetInitData(InitItem initItem);

        void onLocalizeFinish(LocalizeResult result, boolean showListPage);
    }

    /** Tells when the panel's own entry button should show (panel hidden) or hide (panel shown). */
    public interface OnVisibilityListener {
        void show();

        void hide();
    }

    private final FilterChain filterChain;
    private int searchMode;
    private boolean showing;
    private String search = "";
    private OnLocalizeListener localizeListener;
    private OnVisibilityListener visibilityListener;

    public LocalizePanel(Activity activity, FilterChain filterChain, int type, View parent, boolean showLetters) {
        this.filterChain = filterChain;
    }

    public void setSearchMode(int mode) {
        searchMode = mode;
    }

    public void setOnLocalizeListener(OnLocalizeListener listener) {
        localizeListener = listener;
    }

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(boolean animate) {
        showing = true;
        if (visibilityListener != null) {
            visibilityListener.hide();
        }
    }

    public void dismiss(boolean animate) {
        showing = false;
        if (visibilityListener != null) {
            visibilityListener.show();
        }
    }

    /** Starts a search for the given letters and reports its result. */
    public void init(String letters) {
        search = letters == null ? "" : letters;
        if (localizeListener != null) {
            localizeListener.onSetInitData(new InitItem());
            localizeListener.onLocalizeFinish(new LocalizeResult(new long[0]), true);
        }
    }

    /** Runs the current search again (after contacts changed). */
    public void reload() {
        init(search);
    }

    public void reset() {
        search = "";
    }
}
