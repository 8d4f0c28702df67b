/*
 * Checks the Shake 'N' Search screen: the ingredient category tabs, a grid of ingredients to tick,
 * and a shake that opens a screen of recipes using the ticked ones. Setup launches the main screen
 * and waits for its readiness flag. It then adds an accelerometer to the shadow SensorManager
 * before opening the screen from the left menu, so the screen has a sensor to listen to. Last, it
 * closes the dialog shown on opening with its neutral button and waits for the tabs. shake() sends
 * a resting reading and then a jolted one, each 150 ms apart in real time, because readings closer
 * together are ignored. The row and text helpers come from SavedAndShoppingTest.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.ShakeSubCategoryActivity;
import com.dradalio.cookery.utils.Constant;
import com.flyco.tablayout.SegmentTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

import static com.dradalio.cookery.SavedAndShoppingTest.column;
import static com.dradalio.cookery.SavedAndShoppingTest.rows;
import static com.dradalio.cookery.SavedAndShoppingTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Shake 'N' Search. */
public class ShakeTest extends AppTestCase {
    private ActivityController<MainCategoryActivity> main;
    private SensorManager sensors;
    private Sensor accelerometer;
    private SegmentTabLayout tabs;
    private GridView grid;

    @Before
    public void openShakeNSearch() {
        prefs().edit().putString("language", "1").putBoolean("leftShow", false).commit();
        Constant.isGoFragFeatures = false;
        main = Robolectric.buildActivity(MainCategoryActivity.class).setup();
        waitFor(() -> Constant.isGoFragFeatures);
        sensors = (SensorManager) main.get().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager lists no sensors by default. The accelerometer is added before
        // the menu tap so the screen can find it when it opens.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        tapMenu(main.get(), "Shake 'N' Search");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        tabs = main.get().findViewById(R.id.segmentTabLayout);
        grid = main.get().findViewById(R.id.gridView);
        // The tabs fill asynchronously; the grid is read only once at least one tab exists.
        waitFor(() -> tabs.getTabCount() > 0);
    }

    private List<String> cellTitles() {
        // GridView is an AbsListView, so the list helpers lay out its cells and read each cell's
        // text_item.
        return column(grid, R.id.text_item);
    }

    private View cell(String title) {
        // Finds a cell by its title. A title not on the current tab gives index -1, and get
        // throws.
        return rows(grid).get(cellTitles().indexOf(title));
    }

    private void shake() throws InterruptedException {
        // The fragment reads an event only 100 ms after the last one it read (real clock).
        Thread.sleep(150);
        // The first reading is gravity alone on z. The second adds 30 on x and 25 on y, a sudden
        // change between two read events.
        sensorEvent(0f, 0f, 9.8f);
        Thread.sleep(150);
        sensorEvent(30f, 25f, 9.8f);
        ShadowLooper.idleMainLooper();
    }

    private void sensorEvent(float x, float y, float z) {
        // Timestamps come from System.nanoTime, matching the real-time spacing the fragment
        // checks.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void tabsShowTheIngredientCategoriesAndTapsSelect() {
        // "All" shows all 12 ingredients. Tab 2, "Dairy & Eggs", narrows the grid to its four.
        assertEquals(Arrays.asList("All", "Vegetables", "Dairy & Eggs", "Pantry"), texts(tabs));
        assertEquals(12, cellTitles().size());
        tabs.getTitleView(2).performClick();
        assertEquals(Arrays.asList("Milk", "Butter", "Cheese", "Egg"), cellTitles());

        View bottom = main.get().findViewById(R.id.lay_bottom);
        cell("Milk").performClick();
        // Ticking a cell shows its check and the bottom bar. Unticking the only ticked cell hides
        // both again.
        assertEquals(View.VISIBLE, cell("Milk").findViewById(R.id.imageChecked).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        cell("Milk").performClick();
        assertEquals(View.GONE, cell("Milk").findViewById(R.id.imageChecked).getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void shakeOpensTheRecipesUsingTheChosenIngredients() throws InterruptedException {
        shake();
        // A shake with nothing ticked starts no screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        tabs.getTitleView(2).performClick();
        cell("Milk").performClick();
        tabs.getTitleView(3).performClick();
        // Flour is ticked on tab 3 while Milk stays ticked from tab 2; the result title
        // "Milk+Flour" joins both in the order they were picked.
        cell("Flour").performClick();
        shake();
        Thread.sleep(150);
        sensorEvent(0f, 0f, 9.8f); // the same shake goes on
        Activity results = follow(main.get());
        assertNull("one shake, one result screen", shadowOf(main.get()).getNextStartedActivity());
        assertEquals(ShakeSubCategoryActivity.class, results.getClass());
        assertEquals("Milk+Flour", ((TextView) results.findViewById(R.id.text_title)).getText().toString());
        ListView list = results.findViewById(R.id.listView);
        // Results load asynchronously, so the test waits for rows before reading titles.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Posts 1 and 4 use both; 4 is a video, which the recipe search leaves out.
        assertEquals(Arrays.asList("Fluffy Pancakes"), column(list, R.id.text_post_title));

        rows(list).get(0).performClick();
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the result opens DetailActivity for post 1, Fluffy Pancakes.
        assertEquals("1", open.getStringExtra("post_id"));

        // Back here, a shake works again.
        main.pause().resume();
        // After the main screen is paused and resumed, a new shake starts a result screen again.
        shake();
        assertNotNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
