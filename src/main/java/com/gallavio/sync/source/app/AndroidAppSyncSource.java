package com.gallavio.sync.source.app;

import android.net.Uri;

/** An AppSyncSource with the Android-side settings: provider, authority and UI labels. */
public class AndroidAppSyncSource extends AppSyncSource {

    private Uri providerUri;
    private String authority;
    private boolean bandwidthSaverUse;
    private int syncMethod;
    private String enabledLabel;
    private String disabledLabel;
    private String iconName;
    private String disabledIconName;
    private boolean isRefreshSupported = true;
    private boolean isVisible = true;

    public AndroidAppSyncSource(String name) {
        super(name);
    }

    public Uri getProviderUri() { return providerUri; }
    public void setProviderUri(Uri uri) { providerUri = uri; }
    public String getAuthority() { return authority; }
    public void setAuthority(String a) { authority = a; }
    public boolean getBandwidthSaverUse() { return bandwidthSaverUse; }
    public void setBandwidthSaverUse(boolean b) { bandwidthSaverUse = b; }
    public int getSyncMethod() { return syncMethod; }
    public void setSyncMethod(int m) { syncMethod = m; }
    public void setEnabledLabel(String l) { enabledLabel = l; }
    public void setDisabledLabel(String l) { disabledLabel = l; }
    public void setIconName(String n) { iconName = n; }
    public void setDisabledIconName(String n) { disabledIconName = n; }
    public boolean isRefreshSupported() { return isRefreshSupported; }
    public void setIsRefreshSupported(boolean b) { isRefreshSupported = b; }
    public boolean isVisible() { return isVisible; }
    public void setIsVisible(boolean b) { isVisible = b; }
}
