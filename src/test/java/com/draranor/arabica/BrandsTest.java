/*
 * Checks the brands and branches screens against the stub server: the brand list opened from the
 * drawer or the dashboard, the branch list for one brand, and the copies both keep in the
 * program's preferences for offline use. The lists are read through their RecyclerView after rows
 * measures and lays it out, since paused frames do not lay views out by themselves. The map test
 * hands the branch fragment a GoogleMap built on dynamic proxies, which record every marker added.
 * Rotation, a reply with no value and a lost network are each covered.
 */
package com.draranor.arabica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draranor.arabica.Activities.OurBranches;
import com.draranor.arabica.app.AppController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrandsTest extends AppTestBase {

    /** Waits for n rows and lays them out, as a screen pass would. */
    private static RecyclerView rows(Activity a, int n) {
        // The list view may not exist until the screen's fragment is attached, so its presence is
        // part of the condition.
        waitFor(() -> a.findViewById(R.id.mainRecyclerView) != null
                && ((RecyclerView) a.findViewById(R.id.mainRecyclerView)).getAdapter().getItemCount() == n);
        RecyclerView rv = a.findViewById(R.id.mainRecyclerView);
        // A fixed 1080 by 1920 layout creates view holders for the visible rows; the lists checked
        // here fit on one screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(RecyclerView rv, int pos, int id) {
        // findViewHolderForAdapterPosition is null for a row not laid out, so callers use rows
        // first.
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    /** Stand-in for Play services' map internals (absent here): records the markers added. */
    private static Object fake(Class<?> type, List<MarkerOptions> added, MarkerOptions own) {
        // Each proxy implements only the one interface asked for; added and own travel into the
        // proxies it returns.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("addMarker")) {
                added.add((MarkerOptions) args[0]);
                // The marker proxy remembers its own options, so its getPosition returns that
                // marker's position.
                return fake(m.getReturnType(), added, (MarkerOptions) args[0]);
            }
            if (m.getName().equals("getPosition")) return own.getPosition();
            // Interface results get another proxy so chained calls keep working; any other result
            // is null.
            return m.getReturnType().isInterface() ? fake(m.getReturnType(), added, own) : null;
        });
    }

    /** Opens Our Brands from the drawer of a fresh home screen. */
    private static BaseDrawerActivity drawerBrands() {
        BaseDrawerActivity a = Robolectric.buildActivity(BaseDrawerActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_brands, 0);
        return a;
    }

    @Test
    public void drawerBrandsListsCachesAndOpensBranchesOrShowsOfflineState() {
        loggedInAs("0551234567");
        BaseDrawerActivity a = drawerBrands();
        // The stub holds two brands.
        RecyclerView rv = rows(a, 2);
        assertEquals("Arabica Coffee", text(rv, 0, R.id.brandName));
        assertEquals("3 branches", text(rv, 0, R.id.brandBranches));
        // The brand list is also saved in the program's preferences under "OurBrands" for offline
        // use.
        assertTrue(program().getString("OurBrands", "").contains("Arabica Bakery"));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), next.getComponent().getClassName());
        // The branch address is the configured base with the getbrandbranches operation and the
        // brand's id.
        assertEquals(server.baseUrl() + "opname=getbrandbranches&Brand=10071", next.getStringExtra("BrandsInMallURL"));
        assertEquals("Arabica Coffee", next.getCharSequenceExtra("BrandName").toString());

        offline();
        a = drawerBrands();
        // Offline with a saved list, the rows come from that copy.
        rows(a, 2);
        BaseDrawerActivity cached = a;
        // The offline notice is a snackbar, while the no-internet layout stays hidden.
        waitFor(() -> cached.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(View.GONE, a.findViewById(R.id.noInternetLayout).getVisibility());

        // With the saved copy removed and still offline, there is nothing to show, so the
        // no-internet layout appears.
        program().edit().remove("OurBrands").commit();
        BaseDrawerActivity empty = drawerBrands();
        waitFor(() -> empty.findViewById(R.id.noInternetLayout) != null
                && empty.findViewById(R.id.noInternetLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void brandsAndBranchesComeBackAfterRotation() {
        loggedInAs("0551234567");
        ActivityController<BaseDrawerActivity> c = Robolectric.buildActivity(BaseDrawerActivity.class).setup();
        ((NavigationView) c.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_brands, 0);
        rows(c.get(), 2);
        // The rotated screen must list the same two brands again.
        rows(rotated(c), 2);

        Intent i = new Intent(app(), OurBranches.class)
                .putExtra("BrandsInMallURL", server.baseUrl() + "opname=getbrandbranches&Brand=10072");
        // The branch screen for the other brand also lists its two branches after rotation.
        rows(rotated(Robolectric.buildActivity(OurBranches.class, i).setup()), 2);
    }

    @Test
    public void doneReplyWithoutValueShowsEmptyLists() throws IOException {
        // A "Done" reply with no value at all.
        String url = serverReplying("{\"Response\":\"Done\"}");
        defaults().edit().putString("ServerURL", url).commit();
        List<String> answered = new CopyOnWriteArrayList<>();
        // Finished-request listeners fire once a request completes, whatever the result, so this
        // records answered requests.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getUrl()));
        BaseDrawerActivity a = drawerBrands();
        waitFor(() -> answered.stream().anyMatch(u -> u.contains("getallbrands")));
        // The loading shimmer ends even though no brands came back.
        assertEquals(View.GONE, a.findViewById(R.id.brandsShimmer).getVisibility());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.mainRecyclerView)).getAdapter().getItemCount());

        OurBranches b = Robolectric.buildActivity(OurBranches.class,
                new Intent(app(), OurBranches.class).putExtra("BrandsInMallURL", url)).setup().get();
        // The branch screen requests exactly the address from its extra, so the exact string is
        // awaited.
        waitFor(() -> answered.contains(url));
        // The refresh indicator stops after the empty reply.
        assertFalse(((SwipeRefreshLayout) b.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(0, ((RecyclerView) b.findViewById(R.id.mainRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void branchesListNearestFirstMarkedOnMapAndReplayedOffline() {
        // Lat and Log carry the device's position, which the order of the branches depends on.
        String url = server.baseUrl() + "opname=getbrandbranches&Brand=10071&Lat=24.81&Log=46.77";
        Intent i = new Intent(app(), OurBranches.class).putExtra("BrandsInMallURL", url)
                .putExtra("BrandName", (CharSequence) "Arabica Coffee");
        OurBranches a = Robolectric.buildActivity(OurBranches.class, i).setup().get();
        RecyclerView rv = rows(a, 3);
        assertEquals("Arabica Coffee", a.getTitle().toString());
        // Rows come nearest first for the given position, not in the order the server sent them.
        assertEquals("Tahlia Street", text(rv, 0, R.id.branchTitle));
        assertEquals("King Fahd Road", text(rv, 1, R.id.branchTitle));
        assertEquals("Olaya Street", text(rv, 2, R.id.branchTitle));
        // The branch list is cached under its full request address as the key.
        assertTrue(program().getString(url, "").contains("Olaya Street"));

        // The map gets one marker per branch, titled with the branch.
        List<MarkerOptions> added = new ArrayList<>();
        // Installs the proxy as the delegate that CameraUpdateFactory calls, so camera updates
        // made in onMapReady do not fail.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) fake(ICameraUpdateFactoryDelegate.class, added, null));
        ((com.draranor.arabica.Fragments.OurBranches) a.getSupportFragmentManager().findFragmentById(R.id.branches_container))
                .onMapReady(new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, added, null)));
        // One marker per branch, added in list order.
        assertEquals(3, added.size());
        assertEquals("Tahlia Street", added.get(0).getTitle());
        assertEquals("Olaya Street", added.get(2).getTitle());

        offline();
        // Offline, a new branch screen rebuilds the three rows from the copy cached under the same
        // address.
        rows(Robolectric.buildActivity(OurBranches.class, i).setup().get(), 3);
    }

    @Test
    public void dashboardLocationsCardOpensBranchesOnConfiguredServer() {
        loggedInAs("0551234567");
        BaseDrawerActivity a = Robolectric.buildActivity(BaseDrawerActivity.class).setup().get();
        // The dashboard's brand card opens the branch list directly.
        a.findViewById(R.id.brand_card).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), next.getComponent().getClassName());
        // The address starts from the configured server, here the stub, with the getbrandbranches
        // operation.
        assertTrue(next.getStringExtra("BrandsInMallURL").startsWith(server.baseUrl() + "opname=getbrandbranches"));
    }
}
