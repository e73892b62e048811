package cn.bralavia.usercarnations.model;

/**
 * A city of the city picker. key is the index letter of its group, first the initials of pinyin.
 */
public class CityEntity {

    private String name;
    private String cityCode;
    private String key;
    private String pinyin;
    private String first;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getFirst() {
        return first;
    }
}
