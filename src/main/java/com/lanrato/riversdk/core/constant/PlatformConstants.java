package com.lanrato.riversdk.core.constant;

import java.util.Arrays;
import java.util.List;

public class PlatformConstants {
    /**
     * The publish platforms (RiverSDK.PublishPlatform) that buy through the native purchase view.
     */
    public static final List<String> PUBLISH_PLATFORMS = Arrays.asList("GOOGLEPLAY", "ONESTORE");
}
