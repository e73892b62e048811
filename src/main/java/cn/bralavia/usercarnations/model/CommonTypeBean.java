/*
 * A greenDAO table row for one goods type, where click counts how often that type was picked.
 */
package cn.bralavia.usercarnations.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A goods type and how often it was chosen.
 */
@Entity
public class CommonTypeBean {
    /**
     * A null id lets greenDAO assign the key on insert. A set id updates that existing row.
     */
    @Id
    private Long id;
    private String name;
    private int click;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }
}
