package com.talvetix.kzth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
