/*
 * Holds one banner's image link, title and promotion text, set once in the constructor and only
 * read back through the getters.
 */
package com.draranor.arabica.Model;

/**
 * One promotion banner of the dashboard's ContentsList.
 */
public class PromotionSlider_Object {
    private String imageLink, title, specialPromotionText;

    public PromotionSlider_Object(String imageLink, String title, String specialPromotionText) {
        this.imageLink = imageLink;
        this.title = title;
        this.specialPromotionText = specialPromotionText;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getTitle() {
        return title;
    }

    public String getSpecialPromotionText() {
        return specialPromotionText;
    }
}
