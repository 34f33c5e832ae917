/*
 * Supplies ViewPager pages built from PromotionSlider_Object items. instantiateItem inflates a
 * promotion_slide view, fills in its title and text, requests the image through AppController and
 * adds the view to the pager. That same view is the page's key: isViewFromObject matches it by
 * identity and destroyItem removes it.
 */
package com.draranor.arabica.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.draranor.arabica.Model.PromotionSlider_Object;
import com.draranor.arabica.R;
import com.draranor.arabica.app.AppController;

import java.util.List;

/**
 * ViewPager pages of the promotion banners: image, title and text.
 */
public class PromotionsSliderAdapter extends PagerAdapter {
    private Context context;
    private List<PromotionSlider_Object> promotionList;

    public PromotionsSliderAdapter(Context context, List<PromotionSlider_Object> promotionList) {
        this.context = context;
        this.promotionList = promotionList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below, as
        // PagerAdapter expects.
        View view = LayoutInflater.from(context).inflate(R.layout.promotion_slide, container, false);
        final ImageView image = view.findViewById(R.id.promoImage);
        ((TextView) view.findViewById(R.id.promoTitle)).setText(promotionList.get(position).getTitle());
        ((TextView) view.findViewById(R.id.promoText)).setText(promotionList.get(position).getSpecialPromotionText());

        AppController.getInstance().loadImage(promotionList.get(position).getImageLink(), image);

        container.addView(view);
        // The returned view is the key the pager later hands to isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
