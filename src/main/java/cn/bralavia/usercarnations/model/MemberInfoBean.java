/*
 * Keeps the logged-in member as a greenDAO entity, so each field is persisted as a column of one
 * table row. The setters let code change the stored copy and save it again.
 */
package cn.bralavia.usercarnations.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The logged-in member: login's member_info, stored locally under its id.
 */
@Entity
public class MemberInfoBean {
    /**
     * A Long rather than a long, so the key can be null on a new object; greenDAO then lets the
     * database assign it on insert.
     */
    @Id
    private Long id;
    private String mobile;
    private String nickname;
    private String avatar;
    private String sex;
    private int company_id;
    private int is_manage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getIs_manage() {
        return is_manage;
    }

    public void setIs_manage(int is_manage) {
        this.is_manage = is_manage;
    }
}
