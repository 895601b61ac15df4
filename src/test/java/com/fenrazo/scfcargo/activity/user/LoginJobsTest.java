package com.fenrazo.scfcargo.activity.user;

import static org.junit.Assert.assertNotNull;

import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: log in with a password from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void logInWithPassword() {
        MenuActivity menu = AppDriver.startLoggedIn();
        assertNotNull(menu);
    }
}
