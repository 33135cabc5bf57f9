/*
 * Robolectric tests that walk the app's entry flow: first start through the welcome screen,
 * sign-in to the category home, a refused password and an empty field, push extras handed on by a
 * signed-in launcher, help reopened from home, and the profile with sign-out. Each test builds
 * activities with Robolectric and follows the intents they start, mostly through the base class's
 * next. The stored first-run and login state, read through prefs(), decides which screen the
 * launcher hands on to.
 */
package com.garlero.zadisp;

import android.content.Intent;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.LoginActivity;
import com.garlero.zadisp.activity.ProfileActivity;
import com.garlero.zadisp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-in, welcome, profile and sign-out. */
public class SignInTest extends AppTestBase {

    @Test
    public void firstRunShowsWelcomeThenSignInAndNotAgain() {
        // Nothing here sets the first-run flag before this launch, and the test expects the
        // launcher to hand on to the welcome screen.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = next(launcher, WelcomeActivity.class);
        welcome.findViewById(R.id.start_btn).performClick();
        // Pressing start must store first run as "1" before sign-in opens, so that the second
        // LoginActivity below no longer redirects to the welcome screen.
        assertEquals("1", prefs().getFirstRun());
        LoginActivity login = next(welcome, LoginActivity.class);
        // Starting nothing, while its button is shown, is what "not again" means here: the welcome
        // screen is skipped once the flag is set.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void signInReachesHome() throws Exception {
        LoginActivity login = signIn();
        next(login, CategoryActivity.class);
        // A finishing sign-in activity leaves the back stack, so Back from home cannot return to
        // it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = submit("demo", "wrong");
        // The toast is waited for rather than read at once, because it only appears once the
        // server's answer comes back.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(prefs().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only non-emptiness is checked, so the test does not depend on the server's wording.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        submit("demo", "");
        // The toast is read right after submit with no wait, so the empty password must be caught
        // before any request is sent.
        assertEquals("يرجى ادخال اسم المستخدم و كلمة المرور", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInLauncherHandsPushDataToHome() {
        // The first-run flag and a stored login are set first so that the launcher skips both the
        // welcome and the sign-in screens.
        prefs().setFirstRun("1");
        prefs().accountLogin("1", "token");
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("msg", "hello").putExtra("msgDate", "today");
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        // The launcher must forward straight to home and carry the msg extra across; msgDate is
        // sent but not checked.
        assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("hello", home.getStringExtra("msg"));
    }

    @Test
    public void helpFromHomeGoesBackWithoutTouchingFirstRun() {
        prefs().setFirstRun("1");
        // The category extra marks this welcome screen as opened from home as help, not as the
        // first-start screen.
        Intent help = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("category", "1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, help).setup().get();
        welcome.findViewById(R.id.start_btn).performClick();
        // Finishing without starting anything returns the user to the screen underneath instead of
        // opening sign-in.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void profileShowsTheAccountAndSignOutReturnsToSignIn() throws Exception {
        CategoryActivity home = next(signIn(), CategoryActivity.class);
        // The profile is opened only after the account info has arrived and stored a full name,
        // which the assertions below compare against.
        waitFor(() -> prefs().getAccountInfo().get("fullname") != null);
        home.findViewById(R.id.profile_btn).performClick();
        ProfileActivity profile = next(home, ProfileActivity.class);
        assertEquals(prefs().getAccountInfo().get("fullname"), text(profile.getWindow().getDecorView(), R.id.fullname));
        // The expected text is the account balance as the server reports it, formatted with a
        // thousands separator.
        assertEquals("الرصيد : 100,000", text(profile.getWindow().getDecorView(), R.id.balance));
        profile.findViewById(R.id.logout_btn).performClick();
        assertFalse(prefs().isLoggedIn());
        // The intent is taken from the application's record, so it is found whichever context
        // started it.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        // With the login cleared, a freshly opened sign-in screen must stay put and not forward to
        // home.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
