/*
 * Checks how API requests and CustomModelHttpResponseHandler turn server answers into callbacks.
 * The cases are a typed success, a 450 error split into code and message, a 4100 error that drops
 * the stored token before onFailure runs, and a refused connection. Each test records the callback
 * through Recorder and polls with Robo.waitFor, because the answers arrive asynchronously.
 */
package com.tortavex.wuliao.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppTestRunner;
import com.tortavex.wuliao.Robo;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.AccountTokenJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.Token;
import com.xd.sdk.network.AsyncHttp.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** The network rules every request rests on: API + CustomModelHttpResponseHandler against the server. */
@RunWith(AppTestRunner.class)
public class NetworkTest {

    /** Records what reaches the two callbacks; use anonymous subclasses, which fix T as the app's handlers do. */
    private static class Recorder<T> extends CustomModelHttpResponseHandler<T> {
        /**
         * AtomicReference fields make values set in the callbacks visible to the waiting test,
         * whichever thread set them.
         */
        final AtomicReference<T> success = new AtomicReference<T>();
        final AtomicReference<ErrorInfo> failure = new AtomicReference<ErrorInfo>();

        @Override
        public void onSuccess(T response) {
            success.set(response);
        }

        @Override
        public void onFailure(ErrorInfo error) {
            failure.set(error);
        }
    }

    @Test
    public void typedAnswerReachesOnSuccessAndTheTokenInTheAuthorizationHeaderIsRead() {
        Robo.signupNew("secret1");
        Recorder<CountJsonDTO> favorite = new Recorder<CountJsonDTO>() {};
        // favorites_create finds its user by the token_secret of the Authorization header
        WuLiaoApplication.getAPI().favorite(API.DataType.Poser, 2001, favorite);
        // Waits for either callback, so a failure shows up in the assertNull below rather than as
        // a timeout.
        Robo.waitFor(() -> favorite.success.get() != null || favorite.failure.get() != null);
        assertNull(favorite.failure.get());
        assertTrue(favorite.success.get().count > 0);
    }

    @Test
    public void status450GivesTheCodeAndTheDecodedMessage() {
        Recorder<AccountTokenJsonDTO> login = new Recorder<AccountTokenJsonDTO>() {};
        WuLiaoApplication.getAPI().login("demo@example.com", "wrong-password", login);
        Robo.waitFor(() -> login.failure.get() != null);
        // A wrong password is answered with code 40205, and the message is checked in decoded
        // form.
        assertEquals(40205, login.failure.get().code);
        assertEquals("密码错误", login.failure.get().message);

        // a colon in the message stays in it; an empty 450 body still reaches onFailure
        Recorder<Boolean> other = new Recorder<Boolean>() {};
        // Calling the status-code form of onFailure directly shows the parsing: only the first
        // colon separates the code from the message, so "40205:wrong password: try again" keeps
        // "wrong password: try again".
        other.onFailure(450, null, "40205:wrong password: try again".getBytes(), null);
        assertEquals("wrong password: try again", other.failure.get().message);
        other.onFailure(450, null, new byte[0], null);
        // With an empty body there is nothing to parse, so the HTTP status itself becomes the
        // code.
        assertEquals(450, other.failure.get().code);
    }

    @Test
    public void code4100ClearsTheStoredTokenBeforeTheCallback() {
        // The server does not know this token secret, so any signed request is refused with 4100.
        Token stale = new Token();
        stale.userID = 1;
        stale.tokenSecret = "no-such-token";
        Account.saveToken(stale);
        AtomicReference<Boolean> loggedInAtCallback = new AtomicReference<Boolean>();
        Recorder<CountJsonDTO> like = new Recorder<CountJsonDTO>() {
            @Override
            public void onFailure(ErrorInfo error) {
                super.onFailure(error);
                // Reads the login state inside the callback to show that the token was already
                // cleared when onFailure ran.
                loggedInAtCallback.set(Account.isLogin());
            }
        };
        WuLiaoApplication.getAPI().like(2001, 1, API.DataType.Poser, like);
        Robo.waitFor(() -> like.failure.get() != null);
        assertEquals(4100, like.failure.get().code);
        assertFalse(loggedInAtCallback.get());
        // The token is gone from the shared preferences as well, not only from Account.
        assertNull(WuLiaoApplication.getSharedPreferences().getToken());
    }

    @Test
    public void refusedConnectionGivesTheNetworkMessage() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket right away leaves no listener
        // on it, so the request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Recorder<Boolean> handler = new Recorder<Boolean>() {};
        // The cast selects the wGet overload that takes RequestParams for the null argument.
        WuLiaoApplication.getAPI().wGet("http://127.0.0.1:" + closedPort + "/device/upgrade",
                (RequestParams) null, handler);
        Robo.waitFor(() -> handler.failure.get() != null);
        // A failure with no HTTP answer gets code 0 and the handler's generic network message, and
        // onSuccess never runs.
        assertEquals(0, handler.failure.get().code);
        assertEquals(CustomModelHttpResponseHandler.NETWORK_BASIC_ERROR_MESSAGE_ALL,
                handler.failure.get().message);
        assertNull(handler.success.get());
    }
}
