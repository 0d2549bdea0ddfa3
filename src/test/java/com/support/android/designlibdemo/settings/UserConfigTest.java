/*
 * Checks that a boolean, an int and a double written through one UserConfig are read back with
 * their types by a second instance initialized from the same application context after a reset.
 * Both instances are created directly instead of through getInstance.
 */
package com.support.android.designlibdemo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.support.android.designlibdemo.RunningApp;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void settingsOfEveryTypeSurviveInitialize() throws Exception {
        RunningApp.reset();
        Context context = RuntimeEnvironment.getApplication();
        UserConfig config = new UserConfig();
        config.initialize(context);
        config.setBoolean("B_OPTION_FOLD_DOUGH", true);
        config.setInt("INT_BREAD_WEIGHT", 900);
        config.setDouble("D_SALT_PERCENT", 3.5);

        UserConfig reloaded = new UserConfig();
        reloaded.initialize(context);
        assertTrue(reloaded.getBoolean("B_OPTION_FOLD_DOUGH"));
        assertEquals(900, reloaded.getInt("INT_BREAD_WEIGHT"));
        // A delta of 0 means 3.5 must come back exactly.
        assertEquals(3.5, reloaded.getDouble("D_SALT_PERCENT"), 0);
    }
}
