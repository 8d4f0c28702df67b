/*
 * Shows ingredient categories as segmented tabs over a grid, and starts a recipe search when the
 * phone is shaken. goToMain runs from onActivityCreated only when Constant.isGoFragFeatures is
 * set. It resets state, shows the ad and hint text, and opens a dialog whose Ok button calls
 * getData. getData loads categories from the server through GetAllIngredients, which also
 * refreshes the SQLite cache, or from that cache when offline. Both paths end in handleData, which
 * builds the tabs and fills the grid. The accelerometer is listened to between onResume and
 * onPause, and a strong enough shake with a non-empty selection opens ShakeSubCategoryActivity.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.ShakeSubCategoryActivity;
import com.dradalio.cookery.adapter.ShakeGridAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.model.ShakeIngredient;
import com.dradalio.cookery.model.ShakeModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeNFragment extends Fragment implements SensorEventListener {

    private SegmentTabLayout segmentTabLayout;
    private String[] segmentTabStr;
    private RelativeLayout layBottomAdView;
    private MySQLiteHelper mySQLiteHelper;
    private ShakeGridAdapter adapter;
    private ArrayList<ShakeModel> listShakeModel = new ArrayList<>();
    private GridView gridView;
    /**
     * Public and static, so the selection outlives this instance. This class only clears and reads
     * these lists and never adds to them. A shake is acted on only while selectedIngredients has
     * at least one entry.
     */
    public static ArrayList<String> selectedIngredients = new ArrayList<>();
    public static ArrayList<String> selectedIngredientsTitles = new ArrayList<>();

    private TextView text_bottom;
    /**
     * Public and static; goToMain hides it on every visit.
     */
    public static RelativeLayout lay_bottom;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Compared against the speed value computed in onSensorChanged, so a lower number makes
     * gentler motion count as a shake.
     */
    private static final int SHAKE_THRESHOLD = 1600;

    /**
     * Time of the last accepted reading; readings 100 ms or less after it are ignored.
     */
    private long lastTime;
    private float speed;

    /**
     * Previous accepted axis values, subtracted from the new ones to measure the change.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    private float x, y, z;

    /**
     * Indices into SensorEvent.values for the three axes.
     */
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;
    /**
     * Shared by showProgressDialog and hideProgressDialog, and not cancelable, so it stays up
     * until the request finishes.
     */
    private ProgressDialog dialog;
    private SharedPreferences preferences;

    public ShakeNFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "language" key of this file decides the hint text and is sent with the ingredient
        // request.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The sensor is only looked up here; listening starts in onResume.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mySQLiteHelper = new MySQLiteHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shake_n, container, false);
        segmentTabLayout = (SegmentTabLayout) view.findViewById(R.id.segmentTabLayout);
        gridView = (GridView) view.findViewById(R.id.gridView);
        layBottomAdView = (RelativeLayout) view.findViewById(R.id.layBottomAdView);

        text_bottom = (TextView) view.findViewById(R.id.text_bottom);
        lay_bottom = (RelativeLayout) view.findViewById(R.id.lay_bottom);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the flag, no data is loaded and no dialog or hint is shown.
        if(Constant.isGoFragFeatures){
            goToMain();
        }
    }

    /**
     * With lastTime at 0, the first reading's gap is the whole clock value in ms. That makes speed
     * close to 0, so the first reading can never count as a shake.
     */
    private void initValue(){
        listShakeModel.clear();
        selectedIngredients.clear();
        selectedIngredientsTitles.clear();
        segmentTabStr = null;
        lastTime = 0;
        speed = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        x = 0;
        y = 0;
        z = 0;
    }

    private void goToMain(){
        Constant.fragmentNumber=5;
        ((MainCategoryActivity) getActivity()).initTopRight();
        initValue();
        ((App)getActivity().getApplication()).showAd(getActivity(), "facebookBanner", null, layBottomAdView);
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Shake 'N' Search");
        // Data is not loaded until the user presses Ok in this dialog.
        showAlert();

        lay_bottom.setVisibility(View.GONE);
        // A stored value of "0" picks the first text; any other value, including the "" default
        // when nothing is stored, picks the English text.
        if (preferences.getString("language","").equals("0")) {
            text_bottom.setText("\u0d2b\u0d4b\u0d7a \u0d30\u0d23\u0d4d\u0d1f\u0d41 \u0d2a\u0d4d\u0d30\u0d3e\u0d35\u0d36\u0d4d\u0d2f\u0d02 shake \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15 .\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d7e \u0d05\u0d28\u0d4d\u0d35\u0d47\u0d37\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28 \u0d31\u0d46\u0d38\u0d3f\u0d2a\u0d4d\u0d2a\u0d3f \u0d32\u0d3f\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d3f\u0d7d \u0d09\u0d23\u0d4d\u0d1f\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d2e\u0d41\u0d2e\u0d4d\u0d2a\u0d3f\u0d7d \u0d0e\u0d24\u0d4d\u0d24\u0d41\u0d02 .");

        }
        else{
            text_bottom.setText("Pls shake twice your phone.\nYour favourtie recipes will appear.");

        }
    }

    /**
     * The dialog cannot be cancelled, so Ok, and therefore getData, is the only way past it.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Information!");
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getData();
            }
        });
        alertDialog.setMessage("Add at least one or maximum 5 ingredients and shake your phone");
        alertDialog.show();
    }

    /**
     * Offline, each cached row is a JSON string rebuilt into a ShakeModel; rows that fail to parse
     * are skipped. An empty cache still reaches handleData, giving just the "All" tab and an empty
     * grid.
     */
    private void getData() {
        selectedIngredients.clear();
        selectedIngredientsTitles.clear();
        if (utilities.isNetworkAvailable(getActivity())){
            new GetAllIngredients().execute();
        } else {
            // getShakeData is called again for the bound and for every row, so it is re-read on
            // each iteration.
            for (int i = 0; i < mySQLiteHelper.getShakeData().size(); i++){
                try {
                    JSONObject object = new JSONObject(mySQLiteHelper.getShakeData().get(i));
                    ShakeModel model = new ShakeModel(object);
                    listShakeModel.add(model);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            handleData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-registers after a shake has unregistered the listener, so the user must leave
        // and return before another shake counts.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER){
            return;
        }
        long currentTime = System.currentTimeMillis();
        long gabOfTime = (currentTime - lastTime);
        // Only readings more than 100 ms apart are used, and lastTime moves only when one is
        // accepted.
        if (gabOfTime > 100){
            lastTime = currentTime;
            x = event.values[DATA_X];
            y = event.values[DATA_Y];
            z = event.values[DATA_Z];

            // The summed change of all three axes is scaled to a rate. For example, a change of 25
            // over a 120 ms gap gives 25 / 120 * 8000 ≈ 1667, which is above 1600 and counts as a
            // shake.
            speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 8000;
            if (speed > SHAKE_THRESHOLD) {
                if (selectedIngredients.size() > 0){
                    handleShakeEvent();
                    // One shake opens one result screen; onResume listens again.
                    sensorManager.unregisterListener(this);
                }
            }

            // Saved after the check, so the next accepted reading is compared with this one.
            lastX = event.values[DATA_X];
            lastY = event.values[DATA_Y];
            lastZ = event.values[DATA_Z];

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Vibrates for 250 ms, then passes the selected values and a single title string to the result
     * screen.
     */
    private void handleShakeEvent(){
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(250);
        Intent intent = new Intent(getActivity(), ShakeSubCategoryActivity.class);
        intent.putExtra("selectedIngredients", selectedIngredients);
        String titles = "";
        // Joins titles with "+" and no leading separator; for example, "Egg" and "Rice" become
        // "Egg+Rice", and an empty list gives "".
        for (int i = 0; i < selectedIngredientsTitles.size(); i++){
            if (i == 0) {
                titles = titles.concat(selectedIngredientsTitles.get(i));
            } else {
                titles = titles.concat("+" + selectedIngredientsTitles.get(i));
            }
        }
        intent.putExtra("titles", titles);
        startActivity(intent);
    }

    /**
     * Posts a get_all_ingredients request with the stored language. It returns the response text,
     * or null when building the JSON or the network call fails.
     */
    private class GetAllIngredients extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            PostData postData = new PostData(getActivity());
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "get_all_ingredients");
                jo.put("language", preferences.getString("language", ""));
                jo.put("api_version", "3");
                return postData.JSON_POST(new URL("https://recipes-backend.example/cook/api/main/index"), jo);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is hidden before the detach check, so it never stays up when the fragment
            // has gone.
            hideProgressDialog();
            if (getActivity() == null) return;
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {
                        listShakeModel.clear();
                        // The cache is emptied before the new rows are inserted, so the offline
                        // path later sees exactly this response. On failure responses, neither the
                        // cache nor the list is touched.
                        mySQLiteHelper.removeShakeData();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++){
                            mySQLiteHelper.insertShakeData(array.getJSONObject(i).toString());
                            ShakeModel model = new ShakeModel(array.getJSONObject(i));
                            listShakeModel.add(model);
                        }
                        handleData();
                    } else if (object.has("message")) {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tab 0 is always "All", followed by one tab per category in list order. For example, two
     * categories give the tabs "All", first category, second category.
     */
    private void handleData() {
        ArrayList<String> listStr = new ArrayList<>();
        listStr.add("All");
        for (int i = 0; i < listShakeModel.size(); i++){
            listStr.add(listShakeModel.get(i).getCat_name());
        }
        segmentTabStr = new String[listStr.size()];
        segmentTabStr = listStr.toArray(segmentTabStr);
        segmentTabLayout.setTabData(segmentTabStr);
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                setAdapter(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The grid for tab 0 is filled by a direct call instead of relying on the tab listener.
        segmentTabLayout.setCurrentTab(0);
        setAdapter(0);
    }

    /**
     * Tab 0 merges every category's ingredients in order; tab n shows only category n - 1. For
     * example, tab 2 shows listShakeModel index 1.
     */
    private void setAdapter(int type){
        ArrayList<ShakeIngredient> lists = new ArrayList<>();
        if (type == 0) {
            for (int i = 0; i < listShakeModel.size(); i++){
                for (int j = 0; j < listShakeModel.get(i).getList().size(); j++){
                    lists.add(listShakeModel.get(i).getList().get(j));
                }
            }
        } else {
            for (int i = 0; i < listShakeModel.get(type - 1).getList().size(); i++){
                lists.add(listShakeModel.get(type - 1).getList().get(i));
            }
        }

        // A new adapter is built in "shake" mode on every tab change.
        adapter = new ShakeGridAdapter(getActivity(), lists, "shake");

        gridView.setAdapter(adapter);
    }

    /**
     * Returns early while showing, so repeated calls do not show it twice. The custom layout is
     * set after show.
     */
    public void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

}
