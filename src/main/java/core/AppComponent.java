package core;

import bos.consoar.countdown.AppApplication;

/**
 * The application's injector. Nothing in the program has fields to inject, so inject has no
 * work to do.
 */
public class AppComponent {

    private static final AppComponent INSTANCE = new AppComponent();

    public static AppComponent get() {
        return INSTANCE;
    }

    public void inject(AppApplication application) {
    }
}
