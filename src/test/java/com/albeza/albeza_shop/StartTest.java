/*
 * Covers app start-up: the launcher screen is found from the app's manifest instead of being
 * named, and the main looper's clock is advanced by hand to time the splash screen. The second
 * test jumps the guide to its last page, taps start and checks that the login screen is requested
 * and the app version is stored.
 */
package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.view.ViewPager;

import com.albeza.albeza_shop.activity.GuideActivity;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSplashThenLoginForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch Intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // After 1400 ms nothing has been started yet; after another 200 ms the splash is
        // finishing. The hand-over therefore falls between 1400 and 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // TestSupport.next builds the started screen, which must be the login form with both
        // fields shown.
        LoginActivity2 login = TestSupport.next(splash);
        assertTrue(login.findViewById(R.id.et_phone).isShown());
        assertTrue(login.findViewById(R.id.et_pwd).isShown());
    }

    @Test
    public void guideLastPageLeadsToLoginAndRemembersTheVersion() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.guidePages);
        // Jumps to the last page without animation; the idle that follows lets the pager finish
        // the change before start is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start_use).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The stored "is_use" value must equal the app's version string.
        assertEquals(ABAppUtil.getAppVersion(guide), PreferenceUtils.getStringParam("is_use"));
    }
}
