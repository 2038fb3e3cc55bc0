package com.pelvivan.common.ui;

/**
 * Utility class to hide splash screen after specified period of time (in milliseconds).
 *
 *
 */
final class HideSplashTask implements Runnable {
    private long delayMillis = 0;
    private SplashScreen splash;


    /**
     * Creates Hide Splash Task
     *
     * @param splash specified Splash Screen
     * @param delayMillis timeout for delay splash screen.
     */
    public HideSplashTask(SplashScreen splash, long delayMillis) {
        this.splash = splash;
        this.delayMillis = delayMillis;
    }


    public final void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException ex) {
            //do nothing
        }
        splash.hideSplash();
    }
}
