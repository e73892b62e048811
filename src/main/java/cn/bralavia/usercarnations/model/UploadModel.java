package cn.bralavia.usercarnations.model;

/**
 * An uploaded file. id is the file id as text; callers parse it or send it back unchanged.
 */
public class UploadModel {

    private String id;

    public String getId() {
        return id;
    }
}
