package com.tortavex.wuliao;

import com.tortavex.wuliao.server.StubServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the stand-in API server, which is started once per JVM
 * on a free port of 127.0.0.1 before the app's AppConfig reads the wuliao.server setting.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static final StubServer SERVER = StubServer.start("127.0.0.1", 0);

    static {
        System.setProperty("wuliao.server", SERVER.getUrl());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
