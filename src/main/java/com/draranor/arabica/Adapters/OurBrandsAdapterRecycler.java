/*
 * Binds OurBrand items to brand_row views and opens Activities.OurBranches for a tapped brand.
 * Each bind fills in the name, a formatted branch count and the image, starting from the
 * placeholder. The tap passes the brand's branches link and name as the "BrandsInMallURL" and
 * "BrandName" extras, which OurBranches reads in onCreate.
 */
package com.draranor.arabica.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.arabica.Activities.OurBranches;
import com.draranor.arabica.Model.OurBrand;
import com.draranor.arabica.R;
import com.draranor.arabica.app.AppController;

import java.util.List;

/**
 * Brand rows (image, name, number of branches); a row opens the brand's branches.
 */
public class OurBrandsAdapterRecycler extends RecyclerView.Adapter<OurBrandsAdapterRecycler.ViewHolder> {
    private List<OurBrand> ourBrandList;
    /**
     * The stored context formats the branch-count text and starts the branches activity.
     */
    private Context context;

    public OurBrandsAdapterRecycler(List<OurBrand> ourBrandList, Context context) {
        this.ourBrandList = ourBrandList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OurBrand brand = ourBrandList.get(position);
        holder.brandName.setText(brand.getName());
        // R.string.numOfBranches is formatted with the brand's count as its argument, so the row
        // text follows that resource's pattern.
        holder.brandBranches.setText(context.getString(R.string.numOfBranches, brand.getNumOfBranches()));
        // Setting the placeholder first clears any image left on a recycled row before the brand
        // image loads.
        holder.brandImage.setImageResource(R.drawable.brand_placeholder);
        AppController.getInstance().loadImage(brand.getImg(), holder.brandImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OurBranches.class);
                intent.putExtra("BrandsInMallURL", brand.getBranchesAPILink());
                intent.putExtra("BrandName", brand.getName());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
                // Activity, such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ourBrandList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView brandImage;
        TextView brandName, brandBranches;

        public ViewHolder(View itemView) {
            super(itemView);
            brandImage = itemView.findViewById(R.id.brandImage);
            brandName = itemView.findViewById(R.id.brandName);
            brandBranches = itemView.findViewById(R.id.brandBranches);
        }
    }
}
