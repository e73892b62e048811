package cn.bralavia.usercarnations.model;

/**
 * One member of an enterprise department. is_allow 1 lets the member place orders.
 */
public class DepartmentMemberModel {

    private int id;
    private String name;
    private String id_number;
    private String mobile;
    private int is_allow;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getId_number() {
        return id_number;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIs_allow() {
        return is_allow;
    }
}
