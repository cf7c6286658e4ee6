/*
 * Checks RestClient against a LocalListener: each test points AppConstants.BASE_URL at the
 * listener, posts, takes the recorded request and idles until a handler callback has been added to
 * calls. One test checks how the path's query and stored values reach the request. The other two
 * check how TextResponse and JsonResponseHandler split an ok reply, an ng reply and a non-JSON
 * reply between their callbacks.
 */
package com.dalvivo.GOOSEE.framework.net;

import android.app.Application;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.LocalListener;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private LocalListener listener;
    private Application app;
    /**
     * Holds one entry per handler callback, in order; tests wait on its size, because callbacks
     * are delivered through the looper and not during the post call.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        listener = new LocalListener();
        // BASE_URL is a static field, so it is reset for each test to this test's listener; a call
        // path "top" is then sent to /api/top.
        AppConstants.BASE_URL = listener.url() + "api/";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        listener.close();
    }

    /**
     * Sets the reply, posts and waits first for the request to arrive, then for one more callback.
     * Each post therefore finishes before the next one starts, and calls keeps their order. The
     * handler is typed as Object and cast, so handlers of both tested kinds can be passed in.
     */
    private void post(String answer, Object handler) throws Exception {
        listener.answer(answer);
        int before = calls.size();
        RestClient.post(app, "top", new RequestParams(), (com.loopj.android.http.AsyncHttpResponseHandler) handler);
        listener.take();
        AppTestBase.idleUntil(() -> calls.size() > before);
    }

    @Test
    public void postMovesTheQueryIntoTheParamsAndSendsTheHeaders() throws Exception {
        SPUtil.put(app, "registration_id", "token-1");
        SPUtil.put(app, "uuid", "uuid-1");
        RequestParams params = new RequestParams();
        params.put("memberMail", "a@b.jp");

        // The query written into the path is not sent in the URL: the recorded path is
        // /api/shop/delete, and projectId and shopName appear among the form fields of the body.
        RestClient.post(app, "shop/delete?projectId=abc&shopName=x", params, new JsonResponse() {
            @Override
            public void onSuccess(JSONObject info) {
                calls.add("ok");
            }
        });

        LocalListener.Request request = listener.take();
        AppTestBase.idleUntil(() -> calls.size() == 1);
        assertEquals("/api/shop/delete", request.path);
        List<String> body = Arrays.asList(request.body.split("&"));
        assertTrue(body.toString(), body.containsAll(Arrays.asList(
                "projectId=abc", "shopName=x", "memberMail=a%40b.jp", "libraryVersion=2.1.0")));
        // The three headers come from the stored registration_id and uuid values and a fixed
        // terminal type.
        assertEquals("android", request.headers.get("Terminaltype").get(0));
        assertEquals("token-1", request.headers.get("Terminalid").get(0));
        assertEquals("uuid-1", request.headers.get("Uuid").get(0));
    }

    @Test
    public void textResponseUnwrapsOkAndNgAndPassesHtmlOn() throws Exception {
        TextResponse handler = new TextResponse() {
            @Override
            public void onSuccess(JSONObject info) {
                calls.add("ok " + info.optString("shopname"));
            }

            @Override
            public void onFailure(JSONObject info) {
                calls.add("ng " + info.optString("msg"));
            }

            @Override
            public void loadHtml(String content) {
                calls.add("html " + content);
            }
        };
        // With status ok the handler gets the info object through onSuccess, with ng through
        // onFailure(JSONObject), and a body that is not JSON goes to loadHtml as raw text.
        post("{\"status\":\"ok\",\"info\":{\"shopname\":\"S\"}}", handler);
        post("{\"status\":\"ng\",\"info\":{\"msg\":\"noShop\"}}", handler);
        post("<html>form</html>", handler);
        assertEquals(Arrays.asList("ok S", "ng noShop", "html <html>form</html>"), calls);
    }

    @Test
    public void jsonResponseHandlerUnwrapsOkAndNgAndFailsOnHtml() throws Exception {
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject info) {
                calls.add("ok " + info.optString("url"));
            }

            @Override
            public void onFailure(JSONObject info) {
                calls.add("ng " + info.optString("msg"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                calls.add("failure " + responseString);
            }
        };
        post("{\"status\":\"ok\",\"info\":{\"url\":\"u\"}}", handler);
        post("{\"status\":\"ng\",\"info\":{\"msg\":\"noMember\"}}", handler);
        // Here a body that is not JSON reaches the library's onFailure with the raw text, not a
        // page callback.
        post("<html>page</html>", handler);
        assertEquals(Arrays.asList("ok u", "ng noMember", "failure <html>page</html>"), calls);
    }
}
