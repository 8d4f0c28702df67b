/*
 * Opens screens of the main activity's left menu by fragment number and checks what each does. It
 * covers replies left behind by a closed screen, the Draw & Win link and code with its login flow,
 * the contact intents, the help texts and the ad removal purchase. Before each test the language
 * is set to English, the billing service is reset and the counts of shown interstitials and
 * banners go back to zero. home() waits for the Home load before any menu click. open() returns
 * the view of the fragment placed in the content frame.
 */
package com.dradalio.cookery;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.LoginActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;
import signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Draw & Win, Contact Us, How To Use and Remove Ads in the left menu of the main screen. */
public class MenuScreensTest extends AppTestCase {

    @Before
    public void resetStandIns() {
        prefs().edit().putString("language", "1").commit();
        BillingService.reset();
        // These counters are static and outlive a test, so counts such as one interstitial start
        // from zero.
        com.google.android.gms.ads.InterstitialAd.shownCount = 0;
        com.google.android.gms.ads.AdView.shownCount = 0;
        com.facebook.ads.AdView.shownCount = 0;
    }

    /** The main screen once its home page has loaded (which stores whats_app_number). */
    static MainCategoryActivity home() {
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        // The number is stored once Home's request is answered, so that reply cannot land on a
        // screen opened afterwards.
        waitFor(() -> prefs().contains("whats_app_number"));
        return main;
    }

    /** Opens a screen by its fragmentNumber through the left menu and returns its view. */
    static View open(MainCategoryActivity main, int number) {
        // Zeroing first stops the wait below from passing on a value left by the previous screen.
        Constant.fragmentNumber = 0;
        ((ListView) main.findViewById(R.id.list_menu)).performItemClick(null, number - 1, number - 1);
        waitFor(() -> Constant.fragmentNumber == number);
        // MENU_TITLES has "Remove Ads" where the top bar shows "Remove All Ads", so the expected
        // title is adjusted.
        assertEquals(MainCategoryActivity.MENU_TITLES[number - 1].replace("Remove Ads", "Remove All Ads"),
                main.text_top_bar.getText().toString());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown.getView();
    }

    @Test
    public void screensLeftBeforeTheirRepliesShowNothingOfThem() {
        // Logged in, so screens that need a user send their requests too.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").putString("name", "Chef Anna").commit();
        MainCategoryActivity main = home();
        holdTasks();
        // Each screen is left for How To Use (7) while its request is still held. Stopping the
        // server then makes every held request fail when it runs. The bar must still read How To
        // Use and no failure toast may appear.
        for (int screen : new int[]{2, 3, 6, 8, 9, 14, 1}) {
            open(main, screen);
            open(main, 7);
        }
        server.stop(); // the requests fail, which a shown screen would tell of
        runHeldTasks();
        assertEquals("How To Use", main.text_top_bar.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void drawAndWinLogsInThenOpensTheLinkAndShowsTheCode() {
        MainCategoryActivity main = home();
        View draw = open(main, 6);
        View facebook = draw.findViewById(R.id.lay_go_facebook);
        // The click listener is set only after the draw settings load, so its presence tells that
        // loading has finished.
        waitFor(facebook::hasOnClickListeners);
        assertEquals(View.VISIBLE, facebook.getVisibility());

        // logged out: the button asks for a login; the login's "draw" result opens the link
        facebook.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        // The login and sign-in screens are launched with the intents they were started with. Each
        // result is handed back to its caller by hand, since Robolectric does not deliver it on
        // its own.
        LoginActivity login = launch(LoginActivity.class, toLogin.intent);
        IntentForResult toSignIn = shadowOf(login).getNextStartedActivityForResult();
        SignInActivity signIn = launch(SignInActivity.class, toSignIn.intent);
        signIn.emailField.setText("anna@example.com");
        signIn.signInButton.performClick();
        shadowOf(login).receiveResult(toSignIn.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The login's result makes the main screen open the draw link with a view intent.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/draw", browser.getDataString());

        // back on the screen: the code stored at login, copied by a long press; the button opens the link at once
        open(main, 7);
        draw = open(main, 6);
        TextView code = draw.findViewById(R.id.text_draw_code);
        waitFor(() -> code.getText().toString().equals("ANNA42"));
        code.performLongClick();
        assertEquals("ANNA42", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Draw Code!", ShadowToast.getTextOfLatestToast());
        // Now logged in, the button opens the link at once with no dialog.
        draw.findViewById(R.id.lay_go_facebook).performClick();
        assertEquals("http://www.example.com/draw", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawButtonHiddenWhenTheDrawIsOff() throws Exception {
        // With facebook_draw_status at "0" the button becomes invisible rather than gone, so the
        // layout keeps its place.
        server.setSetting("facebook_draw_status", "0");
        View facebook = open(home(), 6).findViewById(R.id.lay_go_facebook);
        waitFor(facebook::hasOnClickListeners);
        assertEquals(View.INVISIBLE, facebook.getVisibility());
    }

    @Test
    public void contactUsStartsWhatsAppForTheStoredNumberAndMail() {
        MainCategoryActivity main = home();
        View contact = open(main, 15);
        contact.findViewById(R.id.lay_send_whatsapp).performClick();
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        // The chat intent targets the stored number, followed by the suffix shown.
        assertEquals("com.whatsapp/com.whatsapp.Conversation", whatsapp.getComponent().flattenToString());
        assertEquals("15550001111@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        contact.findViewById(R.id.lay_send_email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Mail goes through ACTION_SENDTO with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void howToUseShowsTheEnglishTexts() {
        View howTo = open(home(), 7);
        assertEquals("ENJOY OUR NEW UPDATES!!", ((TextView) howTo.findViewById(R.id.text_title)).getText().toString());
        // Eleven texts in all, the last one being the apology.
        assertEquals(11, texts(howTo).size());
        assertTrue(texts(howTo).get(10).startsWith("We apologize"));
    }

    @Test
    public void removeAdsFailsUnpaidThenPaidPurchaseStopsTheAds() {
        MainCategoryActivity main = home();
        View removeAds = open(main, 12);
        removeAds.findViewById(R.id.lay_pay).performClick();
        // Without payment the purchase fails with a toast and isInAppPaid stays unset.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("The payment could not be completed"));
        assertFalse(prefs().getBoolean("isInAppPaid", false));
        open(main, 15);
        // Changing screens still shows ads: exactly one interstitial so far.
        assertEquals(1, com.google.android.gms.ads.InterstitialAd.shownCount);

        // With payment the flag is stored and a thank-you toast is shown.
        BillingService.setPaid(true);
        open(main, 12).findViewById(R.id.lay_pay).performClick();
        waitFor(() -> prefs().getBoolean("isInAppPaid", false));
        assertEquals("Thank you! All ads are removed.", ShadowToast.getTextOfLatestToast());
        // The banner count is taken after the purchase, since screens opened earlier may already
        // have shown some.
        int facebookBanners = com.facebook.ads.AdView.shownCount;
        open(main, 15);
        open(main, 2);
        open(main, 1);
        // Three more screen changes show no further interstitial and no new banner of either kind.
        assertEquals(1, com.google.android.gms.ads.InterstitialAd.shownCount);
        assertEquals(0, com.google.android.gms.ads.AdView.shownCount);
        assertEquals(facebookBanners, com.facebook.ads.AdView.shownCount);
    }
}
