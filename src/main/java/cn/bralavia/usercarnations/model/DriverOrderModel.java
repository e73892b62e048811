/*
 * Gson reads the order-detail reply into this tree. The outer object groups the order, the goods
 * check, the rating and the invoice, and each nested static class mirrors one JSON object inside
 * them. Fields are filled by name, so every field name must match its JSON key exactly. A missing
 * key leaves an object or list null and a number 0. Gson fails the whole reply if a key arrives
 * with a different JSON type, for example an object where bulk expects a list.
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

/**
 * An order with its driver (/api/order/orderdetailwithcar). recovery_info (the goods the driver
 * checked), assess_info and invoice stay null until they exist.
 */
public class DriverOrderModel {

    private OrderInfoBean order_info;
    private VerifyGoodsModel recovery_info;
    private AssessInfoBean assess_info;
    private InvoiceBean invoice;

    public OrderInfoBean getOrder_info() {
        return order_info;
    }

    public VerifyGoodsModel getRecovery_info() {
        return recovery_info;
    }

    public AssessInfoBean getAssess_info() {
        return assess_info;
    }

    public InvoiceBean getInvoice() {
        return invoice;
    }

    /**
     * The order, with its driver (or company when order_type is 1). is_favorite is not 0 when the
     * driver or company is a favourite.
     */
    public static class OrderInfoBean {

        private int id;
        private String out_trade_no;
        private String create_time;
        private String start_time;
        /**
         * Kept as the text the server sent; turning it into a number is left to the reader.
         */
        private String total_fee;
        private int order_type;
        /**
         * The status codes stay raw ints, and nothing in this class maps them to labels.
         */
        private int order_status;
        private int pay_status;
        private int pay_type;
        /**
         * An int flag as sent, and 0 when the key is missing.
         */
        private int is_member;
        private String goods_type;
        private String weight;
        private String btw;
        /**
         * A list of strings. It is null when the key is absent, so check it before iterating.
         */
        private List<String> bulk;
        /**
         * A nested object that is null when the reply has no address, so check it before reading
         * pick_address or send.
         */
        private AddressBean address;
        private int driver_id;
        private int company_id;
        private int is_favorite;
        /**
         * These fields describe the other party and are flattened into the order instead of
         * nested. star is a float, so a rating such as 4.5 survives parsing.
         */
        private String avatar;
        private String number;
        private String name;
        private String truename;
        private String mobile;
        private float star;

        public int getId() {
            return id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public int getOrder_type() {
            return order_type;
        }

        public int getOrder_status() {
            return order_status;
        }

        public int getPay_status() {
            return pay_status;
        }

        public int getPay_type() {
            return pay_type;
        }

        public int getIs_member() {
            return is_member;
        }

        public String getGoods_type() {
            return goods_type;
        }

        public String getWeight() {
            return weight;
        }

        public String getBtw() {
            return btw;
        }

        public List<String> getBulk() {
            return bulk;
        }

        public AddressBean getAddress() {
            return address;
        }

        public int getDriver_id() {
            return driver_id;
        }

        public int getCompany_id() {
            return company_id;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getTruename() {
            return truename;
        }

        public String getMobile() {
            return mobile;
        }

        public float getStar() {
            return star;
        }

        /**
         * pick_address holds the pick-up title, then the detail; send the receivers, first one first.
         */
        public static class AddressBean {

            /**
             * Read by position, so check the size before get(1): a one-element list has the title
             * but no detail.
             */
            private List<String> pick_address;
            /**
             * Null or empty when no receiver came back, so send.get(0) needs a check first.
             */
            private List<SendBean> send;

            public List<String> getPick_address() {
                return pick_address;
            }

            public List<SendBean> getSend() {
                return send;
            }

            /**
             * One receiver. send_address holds the title, then the detail.
             */
            public static class SendBean {

                private List<String> send_address;

                public List<String> getSend_address() {
                    return send_address;
                }
            }
        }
    }

    /**
     * The user's rating of the order.
     */
    public static class AssessInfoBean {

        /**
         * A float rating, 0 when the key is absent.
         */
        private float star;
        private String content;
        /**
         * These belong to the rating itself and are separate from the avatar and name fields of
         * OrderInfoBean.
         */
        private String avatar;
        private String name;
        private String create_time;

        public float getStar() {
            return star;
        }

        public String getContent() {
            return content;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getCreate_time() {
            return create_time;
        }
    }

    /**
     * The invoice applied for; type 1 is electronic, 2 paper, which is posted by express.
     */
    public static class InvoiceBean {

        /**
         * Reads as 0 when the key is missing, which is neither 1 nor 2.
         */
        private int type;
        private String title;
        private String tax;
        /**
         * Text, unlike the int status codes of OrderInfoBean.
         */
        private String invoice_status;
        /**
         * The express fields only apply to a paper invoice, type 2, because an electronic one is
         * not posted.
         */
        private String express_company;
        private String express_num;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getTax() {
            return tax;
        }

        public String getInvoice_status() {
            return invoice_status;
        }

        public String getExpress_company() {
            return express_company;
        }

        public String getExpress_num() {
            return express_num;
        }
    }
}
