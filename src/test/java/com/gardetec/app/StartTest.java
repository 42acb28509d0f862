package com.gardetec.app;

import static org.junit.Assert.assertTrue;

import com.gardetec.app.application.GardeTecApp;
import com.gardetec.app.client.home.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherStartsMainActivityAfterTheApplication() {
        assertTrue(context() instanceof GardeTecApp);
        MainActivity main = launch();
        waitFor("menu", () -> main.findViewById(R.id.view_pager) != null);
    }
}
