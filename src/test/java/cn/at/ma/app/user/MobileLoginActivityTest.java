package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import cn.at.ch.R;
import cn.at.ma.net.StandIns;
import loopback.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formRulesServerAnswersAndPrefill() throws Exception {
        MobileLoginActivity a = Robolectric.setupActivity(MobileLoginActivity.class);
        EditText mobile = a.findViewById(R.id.et_mobile);
        EditText pass = a.findViewById(R.id.et_pass);
        Button confirm = a.findViewById(R.id.btn_confirm);

        // Ten digits draw the mobile error, and eleven digits with a five-character password draw
        // the password error. Neither local failure disables the button.
        mobile.setText("1380000000");
        confirm.performClick();
        assertEquals(a.getString(R.string.alert_correct_mobile), mobile.getError().toString());
        mobile.setText("13800000001");
        pass.setText("12345");
        confirm.performClick();
        assertEquals(a.getString(R.string.alert_correct_pwd_6), pass.getError().toString());
        assertTrue(confirm.isEnabled());

        // The server's message, and the button back for another try.
        pass.setText("secret2");
        // This is another seeded user's password. The button stays disabled while the request runs
        // and comes back together with the server's message as a toast.
        confirm.performClick();
        assertFalse(confirm.isEnabled());
        StandIns.waitFor(confirm::isEnabled);
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The matching password closes the form with the success toast.
        pass.setText("secret1");
        confirm.performClick();
        StandIns.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.msg_login_suc), ShadowToast.getTextOfLatestToast());

        // A new form is prefilled with the number that last logged in.
        MobileLoginActivity next = Robolectric.setupActivity(MobileLoginActivity.class);
        assertEquals("13800000001", ((EditText) next.findViewById(R.id.et_mobile)).getText().toString());
    }
}
