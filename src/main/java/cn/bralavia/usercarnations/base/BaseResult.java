package cn.bralavia.usercarnations.base;

/**
 * Envelope of every server reply. status 1 is success; errmsg is the server's message either way.
 */
public class BaseResult<T> {
    private int status;
    private String errmsg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
