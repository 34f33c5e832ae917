/*
 * Holds one brand's image, branch-list address, name and branch count as strings set once in the
 * constructor; the getters only return them.
 */
package com.draranor.arabica.Model;

/**
 * One brand of the getallbrands reply.
 */
public class OurBrand {
    /**
     * The branch count stays a string, so it is shown as given and never summed or compared here.
     */
    private String img, branchesAPILink, name, numOfBranches;

    public OurBrand(String img, String branchesAPILink, String name, String numOfBranches) {
        this.img = img;
        this.branchesAPILink = branchesAPILink;
        this.name = name;
        this.numOfBranches = numOfBranches;
    }

    public String getImg() {
        return img;
    }

    public String getBranchesAPILink() {
        return branchesAPILink;
    }

    public String getName() {
        return name;
    }

    public String getNumOfBranches() {
        return numOfBranches;
    }
}
