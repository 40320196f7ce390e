package ca.altano.syvito;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    // *** AUTOMATICALLY GENERATED FILE. DO NOT MODIFY. ***
    public final static boolean DEBUG = false;
}
