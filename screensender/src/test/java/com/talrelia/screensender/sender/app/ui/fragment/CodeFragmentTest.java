/*
 * Checks that CodeFragment shows the cast code stored in Setting split into groups of three
 * digits, so "123456" appears as "123 456" after its label.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.settings.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeFragmentTest {

    @Test
    public void showsOwnCodeInGroupsOfThree() {
        Setting.get().setCastCode("123456");
        View view = Behind.show(new CodeFragment(), R.layout.bq_ss_app_code_cast_fragment);
        assertEquals("My cast code: 123 456", ((TextView) view.findViewById(R.id.tv_mycode)).getText().toString());
    }
}
