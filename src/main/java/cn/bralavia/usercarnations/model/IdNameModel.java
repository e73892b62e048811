package cn.bralavia.usercarnations.model;

/**
 * An id and a name: an enterprise or a department.
 */
public class IdNameModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
