package com.dralato.release;

import com.dralato.release.util.PhoneInformation;

/**
 * Process-wide state of the release library. The host sets phoneInformation before it builds an
 * InterceptService, which reads it without a check.
 */
public class YYReleaseSDK {
    public static PhoneInformation phoneInformation;
}
