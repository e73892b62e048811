/*
 * Holds the login reply: an access token string and a MemberInfoBean object, each null when its
 * key is absent from the JSON.
 */
package cn.bralavia.usercarnations.model;

public class LoginModel {

    /**
     * access_token : 访问令牌
     * member_info : 会员信息
     */

    private String access_token;
    private MemberInfoBean member_info;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public MemberInfoBean getMember_info() {
        return member_info;
    }

    public void setMember_info(MemberInfoBean member_info) {
        this.member_info = member_info;
    }

}
