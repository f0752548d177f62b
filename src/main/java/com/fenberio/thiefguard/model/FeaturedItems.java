package com.fenberio.thiefguard.model;

public class FeaturedItems {
    private int image;
    private String name;

    public FeaturedItems(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
