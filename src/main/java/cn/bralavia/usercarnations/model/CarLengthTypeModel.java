/*
 * Describes one vehicle size class as the server returns it: dimensions, load, a size range and a
 * set of price fields, all kept as strings except the int id. Gson maps each JSON key to the field
 * of the same name, except "long", which goes to longX.
 */
package cn.bralavia.usercarnations.model;

import com.google.gson.annotations.SerializedName;

public class CarLengthTypeModel {


    /**
     * id : 1
     * long : .5
     * name : 小型
     * width : 1
     * height : 1
     * load : 1
     * size : 9.5-12
     * start_km : 1
     * start_price : 15
     * km_price : 2
     * half_price : 70
     * whole_price : 126
     * half_trans_price : 90
     * whole_trans_price : 120

     */

    private int id;
    /**
     * "long" is a Java keyword and cannot be a field name, so this annotation makes Gson read and
     * write that key through longX.
     */
    @SerializedName("long")
    private String longX;
    private String name;
    /**
     * Dimensions and load are strings, so values such as ".5" or "1" must be parsed before any
     * math. Double.parseDouble throws on the null left when a key is missing.
     */
    private String width;
    private String height;
    private String load;
    /**
     * size holds a range such as "9.5-12", so it cannot be parsed as a single number; split it on
     * the dash first.
     */
    private String size;
    /**
     * The pricing fields are plain text, and nothing in this class combines them into a fare.
     */
    private String start_km;
    private String start_price;
    private String km_price;
    private String half_price;
    private String whole_price;
    private String half_trans_price;
    private String whole_trans_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessor for the "long" key; callers use getLongX, not a name based on the JSON key.
     */
    public String getLongX() {
        return longX;
    }

    public void setLongX(String longX) {
        this.longX = longX;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStart_km() {
        return start_km;
    }

    public void setStart_km(String start_km) {
        this.start_km = start_km;
    }

    public String getStart_price() {
        return start_price;
    }

    public void setStart_price(String start_price) {
        this.start_price = start_price;
    }

    public String getKm_price() {
        return km_price;
    }

    public void setKm_price(String km_price) {
        this.km_price = km_price;
    }

    public String getHalf_price() {
        return half_price;
    }

    public void setHalf_price(String half_price) {
        this.half_price = half_price;
    }

    public String getWhole_price() {
        return whole_price;
    }

    public void setWhole_price(String whole_price) {
        this.whole_price = whole_price;
    }

    public String getHalf_trans_price() {
        return half_trans_price;
    }

    public void setHalf_trans_price(String half_trans_price) {
        this.half_trans_price = half_trans_price;
    }

    public String getWhole_trans_price() {
        return whole_trans_price;
    }

    public void setWhole_trans_price(String whole_trans_price) {
        this.whole_trans_price = whole_trans_price;
    }
}
