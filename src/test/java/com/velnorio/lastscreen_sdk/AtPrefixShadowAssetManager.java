/*
 * Registers a Robolectric AssetManager shadow for SDK 34 and up that strips a leading '@' from
 * resource names before delegating. As a result, getIdentifier calls written with an "@id/" prefix
 * resolve in tests as they do on a device.
 */
package com.velnorio.lastscreen_sdk;

import android.content.res.AssetManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's binary-resources AssetManager (a Java port of libandroidfw 9.0.0) does not skip a
 * leading '@' in getIdentifier names, which AOSP's ExtractResourceName does (and the old ResTable
 * did): getIdentifier("@id/x", "id", pkg) is 0 under Robolectric but resolves on a device.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AtPrefixShadowAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        // Only one '@' is removed, and a null name passes to the delegate unchanged.
        if (name != null && name.startsWith("@")) name = name.substring(1);
        return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr, name, defType, defPackage);
    }
}
