package com.zalrito.pipcamera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
