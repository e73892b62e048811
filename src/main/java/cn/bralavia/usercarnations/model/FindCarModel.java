/*
 * Holds one car type as Gson reads it from the response; each field is filled by its own name
 * except longX, and the values are read only through the getters.
 */
package cn.bralavia.usercarnations.model;

import com.google.gson.annotations.SerializedName;

/**
 * One car type with its generic load (tonnes), size (cubic metres) and dimensions (metres), as text.
 */
public class FindCarModel {

    private int id;
    private String name;
    private String thumb;
    private String load;
    /**
     * The JSON key is long, a Java keyword that cannot name a field, so Gson maps that key onto
     * longX here.
     */
    @SerializedName("long")
    private String longX;
    private String width;
    private String height;
    private String size;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLoad() {
        return load;
    }

    public String getLongX() {
        return longX;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getSize() {
        return size;
    }
}
