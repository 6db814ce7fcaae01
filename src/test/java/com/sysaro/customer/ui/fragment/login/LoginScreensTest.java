/*
 * Drives the login screens end to end under Robolectric against a local BackendServer. Each test
 * opens LoginActivity from a bare host activity and steps through its fragments by typing into and
 * clicking views of whichever fragment sits in R.id.fragment_container. Replies arrive off the
 * main thread, so await polls a condition while idling the main looper, and awaitCode reads the
 * SMS code the server recorded for a phone. Every opened controller is kept so tearDown can
 * destroy it before the server stops and the saved login is cleared, which keeps tests
 * independent. await and login are public static so other test classes reuse them.
 */
package com.sysaro.customer.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.support.v4.app.Fragment;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import xh.basic.tool.UtilFile;

/** The login screens, as a user goes through them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * A plain activity made per test only to launch LoginActivity from, so the intent that
     * LoginActivity.start builds can be read back from its shadow.
     */
    private Activity host;
    private LoginActivity login;
    /**
     * The reset-password test opens the screen twice and so adds two controllers; tearDown
     * destroys every one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the app's API base URL, so the app's own requests
        // reach it unchanged.
        BackendServer.start(new URL(API.base).getPort());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Screens are destroyed first, then the server, SMS helper and LoginHelper's static login
        // are reset so nothing carries into the next test.
        for (ActivityController<?> controller : opened) controller.destroy();
        BackendServer.stop();
        SMSHelper.release();
        LoginHelper.clearLogin(App.instance);
    }

    /** Runs the main looper while the backend answers, for at most about 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of a 20 ms sleep give about 5 s; the sleep lets the server's reply arrive and
        // idle runs the callbacks posted to the main thread. The final assert fails the test when
        // the condition never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs the first user of the stand-in's data in, without the screens. */
    public static void login() throws InterruptedException {
        // This phone, region and password match the first user in the server's data, the same pair
        // the password test logs in with; the callback is empty because await watches isLoggedIn
        // instead.
        LoginHelper.login("13800000001", "86", "1", "abc123", new OnResultCallback<User>() {
            public void onSuccess(User user) {}
            public void onFailed() {}
        });
        await(LoginHelper::isLoggedIn);
    }

    private void openLogin() {
        LoginActivity.start(host);
        // Building from the captured intent passes any extras set by start() on to the activity.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity());
        opened.add(controller);
        // setup runs create through resume; idling afterwards commits the first fragment so top()
        // can find it.
        login = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T top() {
        // T is inferred from the caller's target, so a wrong type surfaces as a ClassCastException
        // at the assignment, e.g. CheckPhoneNumFragment phone = top().
        return (T) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <V extends View> V view(int id) {
        // Looking the id up in the top fragment's view lets the same id, such as R.id.next_step,
        // reach the button of whichever screen is current.
        return ((Fragment) top()).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        // Idling after the click commits fragment changes that need no network, so they are
        // visible at once.
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the phone screen to the next one for the phone. */
    private void enterPhone(String phone, Class<?> next) throws InterruptedException {
        // The number decides the next screen: a known phone leads to LoginByPwdFragment, an
        // unknown one to RegisterFragment, after the server answers.
        openLogin();
        type(R.id.edit_phone, phone);
        click(R.id.next_step);
        await(() -> next.isInstance(top()));
    }

    private String awaitCode(String phone) throws InterruptedException {
        // null means no code was sent yet for region 86 and that phone.
        await(() -> BackendServer.smsCode("86", phone) != null);
        return BackendServer.smsCode("86", phone);
    }

    @Test
    public void phoneScreenPrefillsTheLastPhoneAndSendsNewPhonesToRegistration() throws Exception {
        // Saved under the key the phone screen reads to prefill its field.
        UtilFile.saveShared(App.instance, "login", "lastPhone", "13800000001");
        openLogin();
        CheckPhoneNumFragment phone = top();
        assertEquals("13800000001", phone.phoneEdit.getText().toString());
        assertTrue(phone.nextStepView.isSelected());
        // Ten digits deselect the next button, and the click below then leaves the phone screen in
        // place.
        type(R.id.edit_phone, "1390000000");
        assertFalse(phone.nextStepView.isSelected());
        click(R.id.next_step);
        assertTrue(top() instanceof CheckPhoneNumFragment);

        type(R.id.edit_phone, "13900000009");
        click(R.id.next_step);
        await(() -> top() instanceof RegisterFragment);
        // A new phone reaches registration with a code already sent and no toast shown.
        assertNotNull(awaitCode("13900000009"));
        assertNull(ShadowToast.getLatestToast());

        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.edit_phone, "13800000001");
        click(R.id.next_step);
        await(() -> top() instanceof LoginByPwdFragment);
        // A known phone reaches password login without any code being sent.
        assertNull(BackendServer.smsCode("86", "13800000001"));
    }

    @Test
    public void passwordLoginSwitchesToCodeLoginAndResetAndLogsIn() throws Exception {
        enterPhone("13800000001", LoginByPwdFragment.class);
        type(R.id.edit_pwd, "abc");
        click(R.id.next_step);
        // A three-character password starts no request, so the loading view is never created.
        assertNull(((LoginByPwdFragment) top()).loadingView);
        type(R.id.edit_pwd, "wrong12");
        click(R.id.next_step);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The wrong-password toast comes from the server's reply, and the screen stays open.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Switching to code login sends a code at once; each back press returns to the password
        // screen for the next step.
        click(R.id.verify_code_login);
        assertTrue(top() instanceof LoginByVerifyCodeFragment);
        assertNotNull(awaitCode("13800000001"));
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.forget_pwd);
        assertTrue(top() instanceof ForgetPwdFragment);
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        type(R.id.edit_pwd, "abc123");
        click(R.id.next_step);
        // A successful login finishes LoginActivity, and the nickname comes from the server's user
        // data.
        await(() -> login.isFinishing());
        assertEquals("小明", LoginHelper.currentUser.getNickname());
    }

    @Test
    public void codeLoginWithTheSentCode() throws Exception {
        // Reaching password login first puts the code-login button on screen; the switch sends the
        // code that is typed below.
        enterPhone("13800000002", LoginByPwdFragment.class);
        click(R.id.verify_code_login);
        type(R.id.edit_verify, awaitCode("13800000002"));
        click(R.id.next_step);
        await(() -> login.isFinishing());
        assertEquals("小红", LoginHelper.currentUser.getNickname());
    }

    @Test
    public void registrationCountsDownResendsOpensTheProtocolAndRegisters() throws Exception {
        enterPhone("13900000009", RegisterFragment.class);
        RegisterFragment register = top();
        String first = awaitCode("13900000009");
        // The countdown keeps resend disabled; idling 60 s of looper time runs it out.
        assertFalse(register.resendButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(register.resendButton.isEnabled());
        click(R.id.resend);
        assertFalse(register.resendButton.isEnabled());
        // A resend records a new code, so the wait ends once the stored code differs from the
        // first.
        await(() -> !first.equals(BackendServer.smsCode("86", "13900000009")));

        Spanned protocol = (Spanned) register.loginProtocolText.getText();
        // Tapping the first clickable span must start WebActivity with the privacy page in its url
        // extra.
        protocol.getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(register.loginProtocolText);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/userPrivacy?"));

        type(R.id.edit_verify, BackendServer.smsCode("86", "13900000009"));
        type(R.id.edit_pwd, "new123");
        click(R.id.next_step);
        await(() -> login.isFinishing());
        // Registration logs in as the new phone.
        assertEquals("13900000009", LoginHelper.currentUser.getPhone());
    }

    @Test
    public void resetPasswordLogsInAndTheNewPasswordWorks() throws Exception {
        enterPhone("13800000001", LoginByPwdFragment.class);
        click(R.id.forget_pwd);
        type(R.id.edit_verify, awaitCode("13800000001"));
        type(R.id.edit_pwd, "fresh99");
        click(R.id.next_step);
        await(() -> login.isFinishing());
        // Logging out first makes the second login prove the new password, not the session left by
        // the reset.
        LoginHelper.clearLogin(App.instance);

        enterPhone("13800000001", LoginByPwdFragment.class);
        type(R.id.edit_pwd, "fresh99");
        click(R.id.next_step);
        await(() -> login.isFinishing());
        assertTrue(LoginHelper.isLoggedIn());
    }
}
