package cn.bralavia.usercarnations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): the app under Robolectric, its host; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("[app] backend replacement at " + AppDriver.server().baseUrl());
        System.out.println(AppDriver.screen(new AppDriver().launch()));
    }
}
