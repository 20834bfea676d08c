package com.tortavex.wuliao;

import com.tortavex.wuliao.server.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric against the stand-in API server, which is started once per JVM
 * on a free port of 127.0.0.1 before the app's AppConfig reads the wuliao.server setting.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static final StubServer SERVER = StubServer.start("127.0.0.1", 0);

    static {
        System.setProperty("wuliao.server", SERVER.getUrl());
    }

    /**
     * The app's statics that a new process starts without: singletons bound to the previous
     * test's Context or cache folder, the logged-in account, the last comment sent and the shown
     * network dialog.
     */
    private static final String[][] PROCESS_STATE = {
            {"com.tortavex.wuliao.data.SharedPreferencesProvider", "mInstance"},
            {"com.tortavex.wuliao.data.SQLiteDataProvider", "mInstance"},
            {"com.tortavex.wuliao.AppSetting", "instance"},
            {"com.xd.sdk.images.ImageManager", "mInstance"},
            {"com.xd.sdk.images.LoaderFactory", "httpImageLoader"},
            {"com.tortavex.wuliao.Account", "mToken"},
            {"com.tortavex.wuliao.Account", "mAccountInfo"},
            {"com.tortavex.wuliao.ui.widget.CommentDialog", "lastComment"},
            {"com.tortavex.wuliao.ui.widget.CommentDialog", "lastID"},
            {"com.xd.sdk.utils.UIUtils", "mNetworkSettingAlertDialog"},
            {"com.xd.sdk.utils.UIUtils", "mToast"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Each test starts the app as a new process would, before its Application is created. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        for (String[] state : PROCESS_STATE) {
            Field field = sandbox.getRobolectricClassLoader().loadClass(state[0]).getDeclaredField(state[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
