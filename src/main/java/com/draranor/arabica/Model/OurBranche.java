/*
 * Holds one branch's name, title, image link and coordinates exactly as the constructor receives
 * them; nothing changes them afterwards, and the getters only read them back.
 */
package com.draranor.arabica.Model;

/**
 * One branch of the getbrandbranches reply.
 */
public class OurBranche {
    /**
     * The coordinates stay text, and nothing here checks that they parse as numbers.
     */
    private String name, branchTitle, img, latitude, longitude;

    public OurBranche(String name, String branchTitle, String img, String latitude, String longitude) {
        this.name = name;
        this.branchTitle = branchTitle;
        this.img = img;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getBranchTitle() {
        return branchTitle;
    }

    public String getImg() {
        return img;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
