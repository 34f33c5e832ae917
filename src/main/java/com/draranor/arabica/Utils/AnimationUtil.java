package com.draranor.arabica.Utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AnimationUtil {

    /**
     * Slides the image down into place when it was hidden, or up out of sight when it was visible.
     */
    public static void animateYImage(ImageView view, boolean visibleBefore) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, visibleBefore ? 0 : -1, Animation.RELATIVE_TO_SELF, visibleBefore ? -1 : 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
