/*
 * Follows the extra-information form from both of its entry points. The shop list opens
 * AddInformationActivity for bakery03, and submitting the form's link enters that shop. When the
 * form is opened with a facebook_id and submitted with fromPage=facebook, it opens another form
 * that carries the same facebook_id.
 */
package com.dalvivo.GOOSEE.login;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddInformationActivityTest extends AppTestBase {

    @Test
    public void aShopAskingForMoreGetsTheFormAndItsSubmitEntersTheShop() {
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        WebView listWeb = webView(list, R.id.shopList);
        page(listWeb);
        // Tapping the bakery03 shop link makes the list start the form screen rather than enter
        // the shop.
        tap(listWeb, "calico:///shop?projectId=bakery03");
        Intent form = nextStarted(list);
        assertEquals(AddInformationActivity.class.getName(), form.getComponent().getClassName());

        AddInformationActivity info = open(form);
        WebView web = webView(info, R.id.information_web);
        assertTrue(page(web).contains("user/extra"));
        // Submitting with fromPage=shoplogin opens TopActivity and stores bakery03 as the current
        // shop.
        tap(web, "calico:///" + server.baseUrl() + "user/extra?fromPage=shoplogin&memberMail=&projectId=bakery03&nickname=Hana&birthday=");
        assertEquals(TopActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        assertEquals("bakery03", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void aShopThatAsksAgainInTheFacebookFlowGetsAFormThatKeepsTheFacebookId() {
        SPUtil.put(app, "projectId", "bakery03");
        // The form is opened directly with its html and facebook_id extras, skipping the shop
        // list.
        AddInformationActivity info = open(new Intent(app, AddInformationActivity.class)
                .putExtra("html", "<p>form</p>").putExtra("facebook_id", "g-7"));
        tap(webView(info, R.id.information_web), "calico:///" + server.baseUrl()
                + "user/extra?fromPage=facebook&memberMail=&projectId=cafe02&nickname=Kei");
        Intent again = nextStarted(info);
        assertEquals(AddInformationActivity.class.getName(), again.getComponent().getClassName());
        // The facebook_id is passed on unchanged to the next form.
        assertEquals("g-7", again.getStringExtra("facebook_id"));
    }
}
