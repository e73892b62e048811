/*
 * Holds one entry of an order list: fee, distance and times as strings, several int fields, and a
 * nested AddressBean with the pickup place and a list of SendBean drop-offs. Unlike AddressModel,
 * the pickup and each drop-off here also carry a number, name and phone as text. Mapping works by
 * field name, so each field must keep its JSON key as its name.
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

public class OrderListModel {


    /**
     * total_fee : 0.01
     * address : {"pick_local":"河西区","pick_address":["天津市","天津市","河西区"],"pick_city":"天津市","send":[{"send_address":["河北省","唐山市","路北区"],"send_local":"路北区","send_city":"唐山市"}]}
     * distance : 3
     * create_time : 2019-09-07 20:07:57
     * order_car : 30
     * id : 53
     * is_member : 0
     */

    private String total_fee;
    private AddressBean address;
    /**
     * total_fee and distance are text such as "0.01" and "3", so parse them before comparing or
     * summing; a string compare puts "10" before "9".
     */
    private String distance;
    /**
     * out_trade_no, order_company, driver_id and start_time are not in the sample JSON, so a reply
     * without them leaves them null or 0.
     */
    private String out_trade_no;
    /**
     * create_time is text in year-month-day hour:minute:second form, not a parsed date.
     */
    private String create_time;
    /**
     * Int fields read 0 when absent, so a 0 cannot be told apart from a missing key.
     */
    private int order_car;
    private int id;
    private int is_member;
    private int order_company;
    private int driver_id;
    private String start_time;

    public int getOrder_company() {
        return order_company;
    }

    public void setOrder_company(int order_company) {
        this.order_company = order_company;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getOrder_car() {
        return order_car;
    }

    public void setOrder_car(int order_car) {
        this.order_car = order_car;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * A different class from AddressModel.AddressBean despite the same simple name. It lacks
     * pick_province and adds pick_no, pick_name and pick_phone, so a file that uses both must
     * qualify one of them.
     */
    public static class AddressBean {
        /**
         * pick_local : 河西区
         * pick_address : ["天津市","天津市","河西区"]
         * pick_city : 天津市
         * send : [{"send_address":["河北省","唐山市","路北区"],"send_local":"路北区","send_city":"唐山市"}]
         */

        private String pick_local;
        private String pick_city;
        private String pick_no;
        private String pick_name;
        /**
         * The phone is text, which keeps leading zeros and a leading plus sign that an int would
         * drop.
         */
        private String pick_phone;
        /**
         * Null, not empty, when the key is missing; each element is one drop-off.
         */
        private List<SendBean> send;
        private List<String> pick_address;

        public String getPick_no() {
            return pick_no;
        }

        public void setPick_no(String pick_no) {
            this.pick_no = pick_no;
        }

        public String getPick_city() {
            return pick_city;
        }

        public void setPick_city(String pick_city) {
            this.pick_city = pick_city;
        }

        public String getPick_name() {
            return pick_name;
        }

        public void setPick_name(String pick_name) {
            this.pick_name = pick_name;
        }

        public String getPick_local() {
            return pick_local;
        }

        public void setPick_local(String pick_local) {
            this.pick_local = pick_local;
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

        public void setSend(List<SendBean> send) {
            this.send = send;
        }

        public List<String> getPick_address() {
            return pick_address;
        }

        public void setPick_address(List<String> pick_address) {
            this.pick_address = pick_address;
        }

        /**
         * Drop-off point. Unlike OrderParams.SendBean it has no send_province field, and Gson by
         * default ignores keys with no matching field, so that value is not kept even if the JSON
         * carries it.
         */
        public static class SendBean {
            /**
             * send_address : ["河北省","唐山市","路北区"]
             * send_local : 路北区
             * send_city : 唐山市
             */

            private String send_local;
            private String send_city;
            private String send_no;
            private String send_name;
            private String send_phone;
            /**
             * Region names from broad to narrow (province, city, district in the sample).
             */
            private List<String> send_address;

            public String getSend_no() {
                return send_no;
            }

            public void setSend_no(String send_no) {
                this.send_no = send_no;
            }

            public String getSend_city() {
                return send_city;
            }

            public void setSend_city(String send_city) {
                this.send_city = send_city;
            }

            public String getSend_name() {
                return send_name;
            }

            public void setSend_name(String send_name) {
                this.send_name = send_name;
            }

            public String getSend_local() {
                return send_local;
            }

            public void setSend_local(String send_local) {
                this.send_local = send_local;
            }

            public String getSend_phone() {
                return send_phone;
            }

            public void setSend_phone(String send_phone) {
                this.send_phone = send_phone;
            }

            public List<String> getSend_address() {
                return send_address;
            }

            public void setSend_address(List<String> send_address) {
                this.send_address = send_address;
            }
        }
    }
}
