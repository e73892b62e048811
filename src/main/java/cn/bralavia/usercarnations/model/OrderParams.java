/*
 * Holds the addresses for placing an order: one pickup described by flat top-level fields and a
 * list of SendBean drop-offs, each with province, city, district, a region list, and a number,
 * name and phone. Unlike AddressModel, the pickup fields sit at the top level rather than inside a
 * nested address object, so the JSON it maps to has no "address" wrapper.
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

public class OrderParams {


    /**
     * pick_province : 天津市
     * pick_local : 河西区
     * pick_address : ["天津市","天津市","河西区"]
     * pick_city : 天津市
     * send : [{"send_province":"河北省","send_address":["河北省","唐山市","路北区"],"send_local":"路北区","send_city":"唐山市"}]
     */

    private String pick_province;
    private String pick_local;
    /**
     * Region names from broad to narrow (province, city, district in the sample). Nothing here
     * keeps this list in step with pick_province or pick_city.
     */
    private List<String> pick_address;
    private String pick_city;
    /**
     * The number, name and phone are not in the sample. If Gson with default settings serializes
     * this object, any of them left null are omitted from the output.
     */
    private String pick_no;
    private String pick_name;
    private String pick_phone;
    /**
     * Each element is one destination; the field is null until setSend is called.
     */
    private List<SendBean> send;

    public List<String> getPick_address() {
        return pick_address;
    }

    public void setPick_address(List<String> pick_address) {
        this.pick_address = pick_address;
    }

    public String getPick_city() {
        return pick_city;
    }

    public void setPick_city(String pick_city) {
        this.pick_city = pick_city;
    }

    public String getPick_local() {
        return pick_local;
    }

    public void setPick_local(String pick_local) {
        this.pick_local = pick_local;
    }


    public String getPick_no() {
        return pick_no;
    }

    public void setPick_no(String pick_no) {
        this.pick_no = pick_no;
    }

    public String getPick_name() {
        return pick_name;
    }

    public void setPick_name(String pick_name) {
        this.pick_name = pick_name;
    }

    public String getPick_phone() {
        return pick_phone;
    }

    public void setPick_phone(String pick_phone) {
        this.pick_phone = pick_phone;
    }

    public List<SendBean> getSend() {
        return send;
    }

    /**
     * Stores the caller's list itself, so changes made to that list afterward appear in this
     * object.
     */
    public void setSend(List<SendBean> send) {
        this.send = send;
    }

    public String getPick_province() {
        return pick_province;
    }

    public void setPick_province(String pick_province) {
        this.pick_province = pick_province;
    }

    /**
     * Has the same fields as the drop-off in OrderListModel plus send_province. It is a separate
     * class, so values must be copied field by field between the two.
     */
    public static class SendBean {
        /**
         * send_province : 河北省
         * send_address : ["河北省","唐山市","路北区"]
         * send_local : 路北区
         * send_city : 唐山市
         */

        private String send_province;
        private List<String> send_address;
        private String send_local;
        private String send_city;
        private String send_no;
        private String send_name;
        private String send_phone;

        public String getSend_city() {
            return send_city;
        }

        public void setSend_city(String send_city) {
            this.send_city = send_city;
        }

        public List<String> getSend_address() {
            return send_address;
        }

        public void setSend_address(List<String> send_address) {
            this.send_address = send_address;
        }

        public String getSend_local() {
            return send_local;
        }

        public void setSend_local(String send_local) {
            this.send_local = send_local;
        }

        public String getSend_no() {
            return send_no;
        }

        public void setSend_no(String send_no) {
            this.send_no = send_no;
        }

        public String getSend_name() {
            return send_name;
        }

        public void setSend_name(String send_name) {
            this.send_name = send_name;
        }

        public String getSend_phone() {
            return send_phone;
        }

        public void setSend_phone(String send_phone) {
            this.send_phone = send_phone;
        }

        public String getSend_province() {
            return send_province;
        }

        public void setSend_province(String send_province) {
            this.send_province = send_province;
        }
    }
}
