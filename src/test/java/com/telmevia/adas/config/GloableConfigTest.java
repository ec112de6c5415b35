/*
 * Tests the properties-backed settings through GloableConfig and PropertiesUtil. restart()
 * replaces PropertiesUtil's private static prop by reflection and reloads the file, imitating a
 * new process. One test checks that a written value survives a reload and that rewriting the file
 * adds no lines. The other checks that a file holding only ConfigVersion=0 and one value gets the
 * missing defaults, keeps its value and is saved with version "1".
 */
package com.telmevia.adas.config;

import static org.junit.Assert.assertEquals;

import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.PropertiesUtil;
import com.telmevia.adas.utils.SafeProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GloableConfigTest {

    /**
     * Each test starts with no file, so the loaded values are the defaults.
     */
    private File configFile;

    @Before
    public void setUp() throws Exception {
        // AppUtils' folders were made under the first test's storage root; make them again.
        AppUtils.createAppPath();
        configFile = new File(AppUtils.CONFIG_FILE_PATH, "jimu100_config.properties");
        // The return value is ignored because the file may not exist yet.
        configFile.delete();
        restart();
    }

    /** Forgets the loaded settings, as a new process would, and loads the file again. */
    private static void restart() throws Exception {
        // Reflection on the private field named "prop": renaming that field breaks every test
        // here.
        Field prop = PropertiesUtil.class.getDeclaredField("prop");
        prop.setAccessible(true);
        prop.set(null, new SafeProperties());
        PropertiesUtil.onload();
    }

    @Test
    public void settingWrittenThroughGloableConfigSurvivesReload() throws Exception {
        // The default read from a freshly created file is 70.
        assertEquals(70, GloableConfig.getInstance().getWarningVoiceVolume());
        GloableConfig.getInstance().setWarningVoiceVolume(35);
        // The line count after the first write becomes the baseline for the rewrite below.
        int lines = Files.readAllLines(configFile.toPath()).size();

        restart();

        assertEquals(35, GloableConfig.getInstance().getWarningVoiceVolume());
        // Rewriting the reloaded file keeps its comments and keys once each.
        GloableConfig.getInstance().setWarningLevel(1);
        assertEquals(lines, Files.readAllLines(configFile.toPath()).size());
    }

    @Test
    public void olderFileGetsMissingDefaultsAndKeepsItsValues() throws Exception {
        // An older file with only two keys, and a version below the one expected later.
        FileOutputStream out = new FileOutputStream(configFile);
        out.write("ConfigVersion=0\nWarningLevel=2\n".getBytes("UTF-8"));
        out.close();

        restart();

        assertEquals(2, GloableConfig.getInstance().getWarningLevel());
        // LDW_SWITCH is absent from the written file, yet it reads "1" after the load.
        assertEquals("1", GloableConfig.getInstance().getStrValue(ConfigEnum.LDW_SWITCH));
        // A second restart reads what the first load wrote back, so the version found in the file
        // has become "1".
        restart();
        assertEquals("1", PropertiesUtil.getValue(ConfigEnum.CONFIG_VERSION.key));
    }
}
