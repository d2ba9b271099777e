package com.ixletia.app;

import com.facebook.soloader.SoLoader;

/** Robolectric picks this for the manifest's BaseApplication: Fresco's SoLoader has no native libraries here. */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
