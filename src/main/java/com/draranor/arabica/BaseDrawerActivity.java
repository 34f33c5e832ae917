/*
 * Main screen after login: a toolbar with a drawer toggle, a NavigationView and one content frame
 * that starts with Dashboard. Drawer items and ShowShortcut open sections through ShowFragment,
 * which pushes each one onto the fragment back stack; the info pages start TermsAboutPP instead. A
 * back stack listener swaps the drawer icon for a back arrow whenever at least one section is
 * stacked, and that arrow calls onBackPressed.
 */
package com.draranor.arabica;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draranor.arabica.Activities.TermsAboutPP;
import com.draranor.arabica.Fragments.ContactUs;
import com.draranor.arabica.Fragments.Dashboard;
import com.draranor.arabica.Fragments.MyCard;
import com.draranor.arabica.Fragments.OurBrands;
import com.draranor.arabica.Fragments.Promotions;
import com.draranor.arabica.Fragments.Transactions;
import com.google.android.material.navigation.NavigationView;

/**
 * Home: toolbar, navigation drawer and the fragment container, which opens on the Dashboard.
 */
public class BaseDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    /**
     * The toggle is kept so that ShowBackButton can switch its indicator between the drawer icon
     * and the arrow.
     */
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_drawer_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.home_open_drawer, R.string.home_close_drawer);
        drawer.addDrawerListener(toggle);
        // syncState matches the icon to the drawer's current open or closed state after the
        // listener is added.
        toggle.syncState();
        // While a section is open, the toolbar shows a back arrow that returns to the previous page.
        toggle.setToolbarNavigationClickListener(v -> onBackPressed());
        // Opening Promotions from Dashboard makes the count 1 and shows the arrow; pressing back
        // pops it to 0 and restores the drawer icon.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> ShowBackButton(getSupportFragmentManager().getBackStackEntryCount() > 0));
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Dashboard is added only on a fresh start; after recreation the fragment manager restores
        // the previous content.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Dashboard()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Opens the section "Promotions", "Transactions", "MyCard" or "ContactUs" over the current page.
     */
    public void ShowShortcut(String name) {
        // A name outside the four cases does nothing.
        switch (name) {
            case "Promotions":
                ShowFragment(new Promotions());
                break;
            case "Transactions":
                ShowFragment(new Transactions());
                break;
            case "MyCard":
                ShowFragment(new MyCard());
                break;
            case "ContactUs":
                ShowFragment(new ContactUs());
                break;
        }
    }

    void ShowFragment(Fragment fragment) {
        // Every call adds a back stack entry, so opening Promotions and then Transactions takes
        // two back presses to reach Dashboard.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    public void ShowBackButton(boolean show) {
        // With the drawer indicator disabled, taps on the toolbar icon go to the listener set in
        // onCreate instead of opening the drawer.
        toggle.setDrawerIndicatorEnabled(!show);
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every entry,
                // leaving Dashboard, and the listener then hides the arrow.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.nav_promotions:
                ShowShortcut("Promotions");
                break;
            case R.id.nav_transactions:
                ShowShortcut("Transactions");
                break;
            case R.id.nav_mycard:
                ShowShortcut("MyCard");
                break;
            case R.id.nav_brands:
                // Brands goes straight to ShowFragment because OurBrands takes the activity in its
                // constructor.
                ShowFragment(new OurBrands(BaseDrawerActivity.this));
                break;
            case R.id.nav_contactus:
                ShowShortcut("ContactUs");
                break;
            case R.id.nav_about:
                ShowPage("about");
                break;
            case R.id.nav_benefits:
                ShowPage("benefits");
                break;
            case R.id.nav_faq:
                ShowPage("faq");
                break;
            case R.id.nav_terms:
                ShowPage("terms");
                break;
            case R.id.nav_privacy:
                ShowPage("privacy");
                break;
        }
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    void ShowPage(String target) {
        startActivity(new Intent(this, TermsAboutPP.class).putExtra("target", target));
    }
}
