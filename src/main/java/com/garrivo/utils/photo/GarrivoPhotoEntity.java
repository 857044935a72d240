package com.garrivo.utils.photo;

/** An image of the gallery in the photo picker. */
public class GarrivoPhotoEntity {

    private String imagePath;
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
