/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one fragment container whose
 * content is swapped by navigateTo. onCreate loads the stored user and the scenario count to
 * choose the first fragment, and intent extras can override that choice. Drawer selections, the
 * header click, the sync callback and the back key all go through navigateTo. currentFragment
 * records what the container shows, and onBackPressed decides where to go from it. onResume
 * refreshes the drawer's pending-data count each time the activity comes back to the foreground.
 */
package com.ixrarel.easycaseepc.activity;

import com.ixrarel.commons.android.DebugTag;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.d.Outcome;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.fragment.AddonsConfigFragment;
import com.ixrarel.easycaseepc.fragment.AskAccountFragment;
import com.ixrarel.easycaseepc.fragment.LoginFragment;
import com.ixrarel.easycaseepc.fragment.MultisendFragment;
import com.ixrarel.easycaseepc.fragment.ScenariosFragment;
import com.ixrarel.easycaseepc.fragment.SettingsFragment;
import com.ixrarel.easycaseepc.manager.UserDataManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = DebugTag.buildTag(MainActivity.class);

    private NavigationView navigationView;
    /**
     * Fragment last put in, or chosen for, the container; it is assigned only in onCreate and
     * navigateTo. When onCreate picks nothing it stays null, and onBackPressed treats that like
     * the scenario list.
     */
    private Fragment currentFragment;
    private UserDataManager userManager;
    private DataSyncManager syncManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // SplitCompat.install runs once the base context is attached, so this activity can reach
        // code and resources of feature modules installed on demand through Play Core.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userManager = new UserDataManager(this);
        this.syncManager = new DataSyncManager(this);

        // check user
        Map<EUserExt, String> user = userManager.loadUserData();

        // The theme from preferences is applied before the layout is inflated, so the inflated
        // views can use it.
        AppUtils.applyTheme(this, PreferencesUtil.getTheme(this));

        setContentView(R.layout.activity_main);

        // permissions
        requestPermissions();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);
        // A missing WS_USER entry shows "guest" in the drawer header. Clicking the header always
        // opens the login screen.
        String username = user.get(EUserExt.WS_USER) != null ? user.get(EUserExt.WS_USER) : "guest";
        ((TextView) headerLayout.findViewById(R.id.menu_header)).setText(username);
        headerLayout.setOnClickListener(this::onHeaderClick);

        // navigate to
        if (syncManager.countScenarios() == 0) {
            if (AppUtils.isFakeUser(user)) {
                currentFragment = new LoginFragment();
                // force the user to login
                MessageUtils.show(this, getString(R.string.first_using_app));
            } else if (getIntent().getStringExtra("getScenario") == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.load_scenario_title);
                builder.setMessage(R.string.load_scenario);
                // Yes starts a full sync whose callback opens the scenario list. No only closes
                // the dialog and leaves the container empty.
                builder.setPositiveButton(R.string.yes, this::confirmLoadScenario);
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            }
        } else {
            currentFragment = new ScenariosFragment();
        }

        // A "fragment" extra overrides the choice above, even when login was chosen: "settings"
        // opens settings and "persist" opens the multisend screen. Any other value keeps the
        // earlier choice.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("fragment") != null && Objects.equals(getIntent().getExtras().getString("fragment"), "settings"))
            currentFragment = new SettingsFragment();

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("fragment") != null && Objects.equals(getIntent().getExtras().getString("fragment"), "persist"))
            currentFragment = new MultisendFragment();



        // The first screen shows only its Screen's toolbar buttons, as navigateTo does; an empty
        // container shows none.
        int[] firstButtons = {};
        // Matching is by exact class, so a fragment class that belongs to no Screen also leaves
        // every toolbar button hidden.
        for (Screen screen : Screen.values()) {
            if (currentFragment != null && screen.getFragmentClass() == currentFragment.getClass()) {
                firstButtons = screen.getViewIds();
                break;
            }
        }
        showToolbarButtons(firstButtons);

        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The transaction is not added to the back stack; back navigation is decided by
            // onBackPressed from currentFragment.
            fragmentTransaction.replace(R.id.frame_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
        }
    }

    private void onHeaderClick(View view) {
        navigateTo(Screen.LOGIN);
    }

    private void confirmLoadScenario(DialogInterface dialog, int which) {
        syncManager.fetchAllData(this::onSyncFinished, true, true);
    }

    private void onSyncFinished(Outcome outcome, Object[] data) {
        // Only SUCCESS switches to the scenario list; any other outcome leaves the current screen
        // as it is.
        if (outcome == Outcome.SUCCESS) {
            navigateTo(Screen.SCENARIO);
        }
    }

    /**
     * Writes the number of waiting scenario data entries into the action view of the waitsend
     * drawer item; for example, 3 entries give a bold "3" centred vertically. With none, the text
     * is cleared and the second drawer menu item gets the no-event-waiting title. It needs
     * navigationView, so it only works after onCreate has bound the views.
     */
    public void refreshWaitingCount() {
        long count = syncManager.countScenarioData();
        if (count > 0) {
            TextView textView = (TextView) navigationView.getMenu().findItem(R.id.nav_waitsend).getActionView();
            textView.setText(String.valueOf(count));
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            ((TextView) navigationView.getMenu().findItem(R.id.nav_waitsend).getActionView()).setText("");
            navigationView.getMenu().getItem(1).setTitle(getString(R.string.no_event_waiting));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Log.d(DebugTag.buildTag(this), "onBackPressed: fragment: " + currentFragment);
        // An open drawer is closed first, so the screen rules below only apply while the drawer is
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragment == null || currentFragment instanceof ScenariosFragment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.leave_apk_title);
            builder.setMessage(R.string.leave_apk_content);
            builder.setPositiveButton("Ok", this::exitApp);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else if (currentFragment instanceof AskAccountFragment) {
            navigateTo(Screen.DEFAULT);
        } else if (currentFragment instanceof AddonsConfigFragment) {
            navigateTo(Screen.ADDONS);
        } else if (currentFragment instanceof LoginFragment) {
            navigateTo(Screen.DEFAULT);
        } else {
            navigateTo(Screen.SCENARIO);
        }
    }

    private void exitApp(DialogInterface dialog, int which) {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity. System.exit(0) then ends the process.
        finishAffinity();
        finish();
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Finds the Screen whose menu id equals the selected item. The null check is needed
        // because getMenuId returns an Integer that is unboxed for the comparison. An item that
        // matches no Screen does nothing, but true is still returned, which makes NavigationView
        // show it as selected.
        int itemId = item.getItemId();

        for (Screen screen : Screen.values()) {
            if (screen.getMenuId() != null && screen.getMenuId() == itemId) {
                navigateTo(screen);
                break;
            }
        }

        return true;
    }

    /**
     * Replaces the container with a new instance of the screen's fragment class, built through its
     * no-argument constructor. The steps run in this order: hide the soft keyboard from the
     * focused view, close the drawer, reset the toolbar buttons, commit the fragment, then check
     * the drawer item when the Screen has a menu id. If instantiation throws, the exception is
     * only printed and currentFragment still holds the previous fragment.
     */
    public void navigateTo(Screen screen) {
        // instantiate fragment
        try {
            currentFragment = (Fragment) screen.getFragmentClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = this.getCurrentFocus();
        if (currentFocusView != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // show only the toolbar buttons of the screen
        showToolbarButtons(screen.getViewIds());


        // set fragment
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
        }

        Integer menuId = screen.getMenuId();
        // A Screen without a menu id leaves the drawer selection unchanged.
        if (menuId != null && ! navigationView.getMenu().findItem(menuId).isChecked()) {
            navigationView.getMenu().findItem(menuId).setChecked(true);
        }
    }

    /**
     * Goes through the four fixed toolbar buttons, clears each one's click listener and sets it
     * VISIBLE only if its id is in visibleIds, otherwise GONE. For example, {R.id.refresh} shows
     * refresh and hides validate, btnResetConfig and btnDots. An empty array hides all four, and
     * ids outside the four are ignored.
     */
    private void showToolbarButtons(int[] visibleIds) {
        int[] buttonIds = {R.id.validate, R.id.refresh, R.id.btnResetConfig, R.id.btnDots};
        for (int i = 0; i < buttonIds.length; i++) {
            int currentId = buttonIds[i];
            View btn = findViewById(currentId);
            btn.setOnClickListener(null);
            int showBtn = View.GONE;
            for (int visibleId : visibleIds) {
                if (currentId == visibleId) {
                    showBtn = View.VISIBLE;
                    break;
                }
            }
            btn.setVisibility(showBtn);
        }
    }

    /**
     * Collects the listed permissions not yet granted and asks for all of them in one request with
     * code 0, the code onRequestPermissionsResult checks. When everything is already granted no
     * request is made.
     */
    private void requestPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        String[] requestPermissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.NFC,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        for (String permission : requestPermissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (permissionsToRequest.size() > 0) {
            Log.d(DebugTag.buildTag(this), "requestPermission: perms " + permissionsToRequest);
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The check is run again only when the request was interrupted (no answers). Permissions
        // the user denied are not asked again, so a denial does not bring the request back.
        if (requestCode == 0 && grantResults.length == 0) {
            requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the count is recomputed each time the activity is
        // shown.
        refreshWaitingCount();
    }
}
