package com.telmevia.adas.utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Points external storage, and with it AppUtils' folders, at a new empty folder whose path holds
 * no '-', '_' or '.' (GalleryManager reads dates from whole paths), and back afterwards, since
 * PropertiesUtil keeps the config path it first saw.
 */
public class CleanStorage extends ExternalResource {
    private File before;

    @Override
    protected void before() throws Throwable {
        before = new File(AppUtils.APP_EXT_PATH).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
        AppUtils.clearExtSDPath();
    }

    @Override
    protected void after() {
        before.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(before.toPath());
        AppUtils.clearExtSDPath();
    }
}
