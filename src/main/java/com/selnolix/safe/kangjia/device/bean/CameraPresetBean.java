package com.selnolix.safe.kangjia.device.bean;

/**
 * A camera preset position from index.php/camera/detail: its slot number as text ("1" to "5"),
 * its name and the url of its snapshot.
 */
public class CameraPresetBean {

    private String placeNum;
    private String placeName;
    private String imagePath;

    public String getPlaceNum() {
        return placeNum;
    }

    public void setPlaceNum(String placeNum) {
        this.placeNum = placeNum;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
