package com.draranor.arabica.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.draranor.arabica.R;

/**
 * Hosts Fragments.OurBranches for the URL in "BrandsInMallURL", titled with "BrandName".
 */
public class OurBranches extends AppCompatActivity {
    CharSequence brandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_branches_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Show back button in Toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        brandName = getIntent().getCharSequenceExtra("BrandName");
        String url = getIntent().getStringExtra("BrandsInMallURL");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.branches_container, new com.draranor.arabica.Fragments.OurBranches(this, url))
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view, created in super.onStart(), sets its own title; the brand's name wins.
        setTitle(brandName);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
