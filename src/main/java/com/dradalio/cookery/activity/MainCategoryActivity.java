/*
 * Hosts one screen at a time in content_frame, chosen from a drawer whose row i maps to screen
 * number i+1. fragment() builds each screen once and reuses it. Results of activities that
 * fragments start all return here. onActivityResult checks that the screen that asked is still
 * shown before handing the data over. Photos go through pick or camera, then crop, then
 * CompressPhoto, with photoTag saying which screen gets the result. Billing callbacks likewise
 * reach RemoveAdsFragment only while it is shown.
 */
package com.dradalio.cookery.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.fragment.CookingVideoFragment;
import com.dradalio.cookery.fragment.CreateChannelFragment;
import com.dradalio.cookery.fragment.DrawingFragment;
import com.dradalio.cookery.fragment.FavouritesFragment;
import com.dradalio.cookery.fragment.FeedbackFragment;
import com.dradalio.cookery.fragment.FindChannelsFragment;
import com.dradalio.cookery.fragment.FoodChatFragment;
import com.dradalio.cookery.fragment.HowToUseFragment;
import com.dradalio.cookery.fragment.MainCategoryFragment;
import com.dradalio.cookery.fragment.MyRecipesFragment;
import com.dradalio.cookery.fragment.PostRecipeFragment;
import com.dradalio.cookery.fragment.ProfileFragment;
import com.dradalio.cookery.fragment.RemoveAdsFragment;
import com.dradalio.cookery.fragment.ShakeNFragment;
import com.dradalio.cookery.fragment.ShoppingListFragment;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.utilities;

import java.io.File;
import java.io.IOException;

import billing.BillingService;
import id.zelory.compressor.Compressor;

/**
 * The main screen: a top bar, the left menu of the app's screens (by Constant.fragmentNumber) and
 * the screen shown. It runs the photo pipeline for the fragments, forwards the results of what
 * they start, and keeps the in-app purchase that removes the ads.
 */
public class MainCategoryActivity extends AppCompatActivity {
    /**
     * Row i of the menu is screen number i+1; for example, row 12 "Food 'N' Chat" is number 13,
     * which newFragment builds as FoodChatFragment.
     */
    public static final String[] MENU_TITLES = {"Home", "Cooking Videos", "Saved Recipes", "Shopping List", "Shake 'N' Search",
            "Draw & Win", "How To Use", "My Recipes", "Find Channels", "Create Channel", "Add Recipe", "Remove Ads",
            "Food 'N' Chat", "Profile", "Contact Us"};
    /**
     * The product id passed to billingService.purchase by inAppPurchase.
     */
    private static final String REMOVE_ADS_PRODUCT = "remove_ads";

    public TextView text_top_bar;
    public LeftMenu menu;
    /**
     * These two screens live in public fields rather than in fragments, and fragment() reuses them
     * for numbers 14 and 8.
     */
    public ProfileFragment profileFragment;
    public MyRecipesFragment myRecipesFragment;

    private RelativeLayout lay_top_right;
    /**
     * Cache indexed by number - 1. Slots 7 and 13 stay null because those screens use the public
     * fields.
     */
    private Fragment[] fragments = new Fragment[MENU_TITLES.length];
    private String photoTag = "";
    /**
     * Null until initInAppPurchase runs, so inAppPurchase needs that call first.
     */
    private BillingService billingService;
    private SharedPreferences preferences;

    /** The left menu: a drawer listing the screens. */
    public class LeftMenu {
        private final DrawerLayout drawer;

        LeftMenu(DrawerLayout drawer) {
            this.drawer = drawer;
        }

        public void showMenu() {
            drawer.openDrawer(GravityCompat.START);
        }

        public void hideMenu() {
            drawer.closeDrawer(GravityCompat.START);
        }

        public boolean isMenuShowing() {
            return drawer.isDrawerOpen(GravityCompat.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        text_top_bar = (TextView) findViewById(R.id.text_top_bar);
        lay_top_right = (RelativeLayout) findViewById(R.id.lay_top_right);
        menu = new LeftMenu((DrawerLayout) findViewById(R.id.drawer_layout));

        findViewById(R.id.lay_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });
        lay_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only screen 13, the chat screen, gives the top-right button an action.
                if (Constant.fragmentNumber == 13)
                    startActivity(new Intent(MainCategoryActivity.this, ChatSettingActivity.class));
            }
        });

        ListView listMenu = (ListView) findViewById(R.id.list_menu);
        listMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU_TITLES));
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is 0-based; for example, the first row (Home) asks for number 1.
                switchContent(fragment(position + 1));
            }
        });

        Constant.isGoFragFeatures = false;
        // The main screen opens on number 1, which newFragment builds as MainCategoryFragment.
        switchContent(fragment(1));
    }

    /** The fragment of a screen by its fragmentNumber, made once. */
    private Fragment fragment(int number) {
        // Returns the same instance on every later call. For example, number 3 the first time
        // builds FavouritesFragment into fragments[2], and later menu taps get that object back.
        if (number == 8)
            return myRecipesFragment != null ? myRecipesFragment : (myRecipesFragment = new MyRecipesFragment());
        if (number == 14)
            return profileFragment != null ? profileFragment : (profileFragment = new ProfileFragment());
        if (fragments[number - 1] == null)
            fragments[number - 1] = newFragment(number);
        return fragments[number - 1];
    }

    /**
     * Number 1 and any unlisted number fall to MainCategoryFragment; 8 and 14 never reach here.
     */
    private Fragment newFragment(int number) {
        switch (number) {
            case 2: return new CookingVideoFragment();
            case 3: return new FavouritesFragment();
            case 4: return new ShoppingListFragment();
            case 5: return new ShakeNFragment();
            case 6: return new DrawingFragment();
            case 7: return new HowToUseFragment();
            case 9: return new FindChannelsFragment();
            case 10: return new CreateChannelFragment();
            case 11: return new PostRecipeFragment();
            case 12: return new RemoveAdsFragment();
            case 13: return new FoodChatFragment();
            case 15: return new FeedbackFragment();
            default: return new MainCategoryFragment();
        }
    }

    public void switchContent(Fragment fragment) {
        // commit only schedules the replace, so shown() called right after may still return the
        // old fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        menu.hideMenu();
    }

    private Fragment shown() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void initTopRight() {
        // Matches the click handler: the button is visible only on screen 13.
        lay_top_right.setVisibility(Constant.fragmentNumber == 13 ? View.VISIBLE : View.GONE);
    }

    public void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("A newer version of the app is available. Please update it.")
                .setPositiveButton("Ok", null)
                .show();
    }

    public void showNickDialog() {
        final EditText editNick = new EditText(this);
        editNick.setHint("Nickname");
        new AlertDialog.Builder(this)
                .setTitle("Choose A Nickname")
                .setView(editNick)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank entry reopens the dialog, and the dialog cannot be cancelled, so
                        // it closes for good only with a non-blank nickname.
                        String nick = editNick.getText().toString().trim();
                        if (TextUtils.isEmpty(nick))
                            showNickDialog();
                        else if (shown() instanceof FoodChatFragment)
                            ((FoodChatFragment) shown()).updateQBUser(nick);
                    }
                })
                .show();
    }

    public void showChatAlarm() {
        new AlertDialog.Builder(this)
                .setTitle("Chat Notifications")
                .setMessage("You can turn chat notifications off in the chat settings (the button at the top right).")
                .setPositiveButton("Ok", null)
                .show();
    }

    public void addPhoto(String tag) {
        // Kept for the crop result, which arrives through onActivityResult after the camera or
        // gallery round trip.
        photoTag = tag;
        final CharSequence[] options = {"Take Photo", "Choose Photo", "Cancel"};
        new AlertDialog.Builder(this)
                .setTitle("Choose Image")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0)
                            utilities.displayCamera(MainCategoryActivity.this);
                        else if (item == 1)
                            utilities.displayGallery(MainCategoryActivity.this);
                        else
                            dialog.dismiss();
                    }
                })
                .show();
    }

    public void initInAppPurchase() {
        // Each callback reaches RemoveAdsFragment only if it is the screen shown; otherwise the
        // event is dropped.
        billingService = new BillingService(this, new BillingService.Handler() {
            @Override
            public void onBillingInitialized() {
                if (shown() instanceof RemoveAdsFragment)
                    ((RemoveAdsFragment) shown()).init();
            }

            @Override
            public void onProductPurchased(String productId) {
                if (shown() instanceof RemoveAdsFragment)
                    ((RemoveAdsFragment) shown()).purchase(true);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                if (shown() instanceof RemoveAdsFragment)
                    ((RemoveAdsFragment) shown()).error(errorCode, error);
            }
        });
        billingService.initialize();
    }

    public void inAppPurchase() {
        billingService.purchase(this, REMOVE_ADS_PRODUCT);
    }

    /** A purchase made now (true) or owned already (false): either way the ads are paid away. */
    public void successInApp(boolean status) {
        // The flag is set in both cases; status only chooses the message.
        preferences.edit().putBoolean("isInAppPaid", true).commit();
        Toast.makeText(this, status ? "Thank you! All ads are removed." : "You have already removed all ads.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every request stop here, and nothing changes.
        if (resultCode != RESULT_OK)
            return;
        Fragment shown = shown();
        // Each result reaches its fragment only if that fragment is still shown; otherwise it is
        // dropped.
        if (requestCode == utilities.addIngredientForMain && shown instanceof PostRecipeFragment) {
            ((PostRecipeFragment) shown).setSelectedIngredients(data.getStringArrayListExtra("selectedIngredients"));
        } else if (requestCode == utilities.addTagForMain && shown instanceof PostRecipeFragment) {
            ((PostRecipeFragment) shown).setSelectedTags(data.getStringArrayListExtra("selectedTags"));
        } else if (requestCode == utilities.REQUEST_GALLERY || requestCode == utilities.REQUEST_GALLERY + 50) {
            // The gallery's Uri becomes a file path. A failure leaves an empty path, which
            // cropSelected reports.
            try {
                utilities.mSelectedFile = utilities.getRealPathFromURI(this, data.getData());
            } catch (Exception e) {
                utilities.mSelectedFile = "";
            }
            cropSelected();
        } else if (requestCode == utilities.REQUEST_CAMERA) {
            // The camera returns its file path in this extra instead of a Uri.
            utilities.mSelectedFile = data.getStringExtra("com.sandrios.sandriosCamera.camera_video_file_path");
            cropSelected();
        } else if (requestCode == 203) {
            // This branch takes the file in utilities.strCropedFilePath and the tag saved by
            // addPhoto. It clears mSelectedFile and isCropSelected first, ready for the next pick.
            utilities.isCropSelected = false;
            utilities.mSelectedFile = "";
            new CompressPhoto(utilities.strCropedFilePath, photoTag).execute();
        } else if (requestCode == utilities.toLogin) {
            // from is the value LoginActivity echoes back, naming the screen that asked for login.
            String from = data.getStringExtra("from");
            if ("postRecipes".equals(from) && shown instanceof PostRecipeFragment) {
                Constant.isRefresh = true; // the fragment's onResume, next, loads the channels of the user now logged in
                ((PostRecipeFragment) shown).afterLogin();
            } else if ("createChannel".equals(from) && shown instanceof CreateChannelFragment)
                ((CreateChannelFragment) shown).afterLogin();
            else if ("findChannels".equals(from) && shown instanceof FindChannelsFragment)
                ((FindChannelsFragment) shown).goToMain();
            else if ("foodChat".equals(from) && shown instanceof FoodChatFragment)
                ((FoodChatFragment) shown).goToMain();
            else if ("draw".equals(from) && shown instanceof DrawingFragment)
                ((DrawingFragment) shown).goToDraw();
        }
    }

    private void cropSelected() {
        // An empty path shows the not-found toast instead of cropping.
        if (!TextUtils.isEmpty(utilities.mSelectedFile))
            utilities.call_crop(this);
        else
            Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
    }

    /** Compresses the cropped photo as the recipe and channel screens do, then hands it to the fragment. */
    private class CompressPhoto extends AsyncTask<Void, Void, String> {
        /**
         * cropped is the file to compress and delete; tag picks the receiving screen.
         */
        private final String cropped, tag;

        CompressPhoto(String cropped, String tag) {
            this.cropped = cropped;
            this.tag = tag;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                File original = new File(cropped);
                // The folder is the app name, then photosFolder, under external storage.
                File destination = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + utilities.photosFolder + File.separator);
                // Scales down to fit within 640 by 480, as a JPEG at quality 100, written into
                // that folder.
                File compressed = new Compressor(MainCategoryActivity.this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(destination.getAbsolutePath() + "/")
                        .compressToFile(original);
                // The cropped file is deleted only after compression succeeds. An IOException
                // skips the delete and returns null.
                original.delete();
                return compressed.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Cleared even on failure, so the next crop starts from an empty path.
            utilities.strCropedFilePath = "";
            // A null path and an undecodable file both show the not-found toast and hand nothing
            // on.
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Toast.makeText(MainCategoryActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            Fragment shown = shown();
            // The bitmap and its path reach only the screen named by the tag, and only if it is
            // still shown.
            if (tag.equals("post_recipe") && shown instanceof PostRecipeFragment)
                ((PostRecipeFragment) shown).setPhoto(bitmap, path);
            else if (tag.equals("create_channel") && shown instanceof CreateChannelFragment)
                ((CreateChannelFragment) shown).setPhoto(bitmap, path);
        }
    }
}
