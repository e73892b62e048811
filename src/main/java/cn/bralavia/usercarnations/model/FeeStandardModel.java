package cn.bralavia.usercarnations.model;

/**
 * The charging rule of one car format (/api/info/getfeestandard): the start price covers start_km
 * kilometres, each further kilometre costs km_price. Prices are text as sent.
 */
public class FeeStandardModel {

    private String name;
    private String start_km;
    private String start_price;
    private String km_price;

    public String getName() {
        return name;
    }

    public String getStart_km() {
        return start_km;
    }

    public String getStart_price() {
        return start_price;
    }

    public String getKm_price() {
        return km_price;
    }
}
