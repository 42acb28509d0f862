package com.gardetec.app;

import static org.junit.Assert.assertTrue;

import com.gardetec.app.application.GardeTecApp;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherStartsMainActivityAfterTheApplication() {
        assertTrue(context() instanceof GardeTecApp);
        // launch() checks that the launcher is MainActivity and waits until its menu has come.
        launch();
    }
}
