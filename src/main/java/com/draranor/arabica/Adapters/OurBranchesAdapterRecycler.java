/*
 * Binds a list of OurBranche items to branch_row views for a RecyclerView and, on a tap, moves a
 * shared MapView's camera to that branch. Each bind sets the two texts, puts the placeholder in
 * place and asks AppController to load the branch image. The tap handler parses the stored
 * coordinates only at the moment of the tap.
 */
package com.draranor.arabica.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.draranor.arabica.Model.OurBranche;
import com.draranor.arabica.R;
import com.draranor.arabica.app.AppController;

import java.util.List;

/**
 * Branch rows (image, brand name, branch title); a row moves the map to its branch.
 */
public class OurBranchesAdapterRecycler extends RecyclerView.Adapter<OurBranchesAdapterRecycler.ViewHolder> {
    private List<OurBranche> ourBrancheList;
    private Activity activity;
    /**
     * One MapView serves every row, so each tap recentres the same map.
     */
    private MapView mapView;

    public OurBranchesAdapterRecycler(List<OurBranche> ourBrancheList, Activity activity, MapView mapView) {
        this.ourBrancheList = ourBrancheList;
        this.activity = activity;
        this.mapView = mapView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.branch_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OurBranche branche = ourBrancheList.get(position);
        holder.branchName.setText(branche.getName());
        holder.branchTitle.setText(branche.getBranchTitle());
        // Resetting to the placeholder first means a recycled row does not keep the previous
        // branch's image while the new one loads.
        holder.branchImage.setImageResource(R.drawable.brand_placeholder);
        AppController.getInstance().loadImage(branche.getImg(), holder.branchImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Latitude and longitude are stored as strings and parsed on each tap; "30.0444"
                // and "31.2357" give LatLng(30.0444, 31.2357).
                final LatLng place = new LatLng(Double.parseDouble(branche.getLatitude()),
                        Double.parseDouble(branche.getLongitude()));
                // getMapAsync hands over the map once it is ready; newLatLng moves only the centre
                // and keeps the current zoom.
                mapView.getMapAsync(googleMap -> googleMap.animateCamera(CameraUpdateFactory.newLatLng(place)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return ourBrancheList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView branchImage;
        TextView branchName, branchTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            branchImage = itemView.findViewById(R.id.branchImage);
            branchName = itemView.findViewById(R.id.branchName);
            branchTitle = itemView.findViewById(R.id.branchTitle);
        }
    }
}
