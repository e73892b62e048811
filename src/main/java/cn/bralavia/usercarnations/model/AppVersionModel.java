package cn.bralavia.usercarnations.model;

/**
 * Latest app release. version is compared with the installed version name as text; is_force 1
 * makes the update prompt mandatory.
 */
public class AppVersionModel {

    private String version;
    private String android_url;
    private String content;
    private int is_force;

    public String getVersion() {
        return version;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public String getContent() {
        return content;
    }

    public int getIs_force() {
        return is_force;
    }
}
