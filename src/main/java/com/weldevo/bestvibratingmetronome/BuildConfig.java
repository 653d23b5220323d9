package com.weldevo.bestvibratingmetronome;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
