/*
 * Checks that Setting's values survive re-initialisation: after RenderApplication.init,
 * Setting.get returns a new object that reads back the same name, cast code, bitrate, resolution
 * and audio source.
 */
package com.talrelia.screensender.aircast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.talrelia.screensender.aircast.RenderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsSurviveARestart() {
        Setting before = Setting.get();
        before.setName("Kitchen phone");
        before.setEncodeBitrate(8);
        before.setEncodeResolution(Setting.EncodeResolution.S1280x720);
        before.setEncodeAudio(Setting.EncodeAudio.MIC);
        // The test never sets the cast code, so this checks that whatever code Setting holds is
        // kept rather than replaced by init.
        String code = before.getCastCode();

        RenderApplication.init(RuntimeEnvironment.getApplication());

        Setting after = Setting.get();
        // Being a different object, the checks below test values reloaded by init rather than the
        // same instance.
        assertNotSame(before, after);
        assertEquals("Kitchen phone", after.getName());
        assertEquals(code, after.getCastCode());
        assertEquals(8, after.getEncodeBitrate());
        assertEquals(Setting.EncodeResolution.S1280x720, after.getEncodeResolution());
        assertEquals(Setting.EncodeAudio.MIC, after.getEncodeAudio());
    }
}
