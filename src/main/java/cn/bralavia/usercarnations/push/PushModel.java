package cn.bralavia.usercarnations.push;

/**
 * A push message's extra: info_type selects the screen, id is the order (or record) it is about.
 */
public class PushModel {

    private int info_type;
    private int id;

    public int getInfo_type() {
        return info_type;
    }

    public int getId() {
        return id;
    }
}
