/*
 * Holds one saved address record whose field names match the JSON keys in its sample comment, so a
 * field-name-based mapper such as Gson fills it directly. The record nests an AddressBean with one
 * pickup place and a list of SendBean drop-off places, so one pickup can pair with several
 * destinations. Getters return the stored objects and lists themselves, so editing them changes
 * the model.
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

public class AddressModel {

    /**
     * address : {"pick_city":"北海","pick_province":"海南","pick_local":"银海区","send":[{"send_province":"北京","send_local":"市辖区","send_city":"北京","send_address":["中国","华夏","北京市"]}],"pick_address":["中国","天津","津南"]}
     * id : 39
     */

    private AddressBean address;
    /**
     * name is not in the sample JSON and stays null when the key is absent.
     */
    private String name;
    /**
     * Stays 0 when the key is missing, as with every int field here.
     */
    private int id;

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Static nested class, so it can be built without an AddressModel instance. It shares its
     * simple name with OrderListModel.AddressBean but is a different type, with a province and no
     * contact fields.
     */
    public static class AddressBean {
        /**
         * pick_city : 北海
         * pick_province : 海南
         * pick_local : 银海区
         * send : [{"send_province":"北京","send_local":"市辖区","send_city":"北京","send_address":["中国","华夏","北京市"]}]
         * pick_address : ["中国","天津","津南"]
         */

        private String pick_city;
        private String pick_province;
        private String pick_local;
        /**
         * Null rather than empty when the key is missing, so check it before iterating.
         */
        private List<SendBean> send;
        /**
         * Region names run from broad to narrow (country, city, district in the sample). Nothing
         * here ties this list to pick_city, and in the sample the two name different places.
         */
        private List<String> pick_address;

        public String getPick_city() {
            return pick_city;
        }

        public void setPick_city(String pick_city) {
            this.pick_city = pick_city;
        }

        public String getPick_province() {
            return pick_province;
        }

        public void setPick_province(String pick_province) {
            this.pick_province = pick_province;
        }

        public String getPick_local() {
            return pick_local;
        }

        public void setPick_local(String pick_local) {
            this.pick_local = pick_local;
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

        public static class SendBean {
            /**
             * send_province : 北京
             * send_local : 市辖区
             * send_city : 北京
             * send_address : ["中国","华夏","北京市"]
             */

            private String send_province;
            private String send_local;
            private String send_city;
            /**
             * The same broad-to-narrow region list as pick_address, one list per drop-off.
             */
            private List<String> send_address;

            public String getSend_local() {
                return send_local;
            }

            public void setSend_local(String send_local) {
                this.send_local = send_local;
            }

            public List<String> getSend_address() {
                return send_address;
            }

            public void setSend_address(List<String> send_address) {
                this.send_address = send_address;
            }

            public String getSend_city() {
                return send_city;
            }

            public void setSend_city(String send_city) {
                this.send_city = send_city;
            }

            public String getSend_province() {
                return send_province;
            }

            public void setSend_province(String send_province) {
                this.send_province = send_province;
            }
        }
    }
}
