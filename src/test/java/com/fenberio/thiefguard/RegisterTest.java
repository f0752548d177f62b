package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenberio.thiefguard.activities.AccountCreatedActivity;
import com.fenberio.thiefguard.activities.PaymentGateway;
import com.fenberio.thiefguard.activities.RegisterActivity;
import com.fenberio.thiefguard.asynctasks.FCMRegisterTask;
import com.fenberio.thiefguard.utility.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Registering by buying a code online, the payment page's endings, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static Intent paymentResult(String response, String key) {
        return new Intent().putExtra("response", response).putExtra("key", key);
    }

    @Test
    public void paidCodeIsKeptAndOpensAccountCreated() {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(activity, R.id.btn_online_payment);
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentGateway.class.getName(), payment.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, paymentResult("success", "TG-5678"));
        assertEquals("TG-5678", stored(CommonUtils.CODE));
        assertEquals(AccountCreatedActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void unpaidRegistrationShowsAMessageAndStays() {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(activity, R.id.btn_online_payment);
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        for (Intent result : new Intent[]{paymentResult("failure", null), paymentResult("cancel", null), paymentResult("", null), null}) {
            shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, result);
            assertEquals(activity.getString(R.string.payment_not_completed), latestToast());
        }
        assertEquals("", stored(CommonUtils.CODE));
        assertEquals(PaymentGateway.class.getName(), nextStartedClass());
        assertNull(nextStarted());
    }

    @Test
    public void paymentPageEndsWithItsResult() {
        String[][] cases = {
                {"https://pay.example/response_success?TG-5678", "success", "TG-5678"},
                {"https://pay.example/response_failure", "failure", null},
                {"https://pay.example/paymentcancel", "cancel", null},
        };
        for (String[] c : cases) {
            Activity activity = Robolectric.buildActivity(PaymentGateway.class).setup().get();
            WebView web = activity.findViewById(R.id.paymetWebview);
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageFinished(web, c[0]);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(c[1], shadowOf(activity).getResultIntent().getStringExtra("response"));
            assertEquals(c[2], shadowOf(activity).getResultIntent().getStringExtra("key"));
        }
        Activity activity = Robolectric.buildActivity(PaymentGateway.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    @Test
    public void pushTokenIsPostedToTheServer() throws Exception {
        JSONObject stored = new FCMRegisterTask().execute("Thief Guard", "356938035643809", "token-1").get();
        assertEquals("success", stored.getString("response"));
        JSONObject missing = new FCMRegisterTask().execute("Thief Guard", "356938035643809", null).get();
        assertEquals("failure", missing.getString("response"));
    }
}
