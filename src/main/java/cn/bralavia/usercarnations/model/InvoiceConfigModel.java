package cn.bralavia.usercarnations.model;

import java.util.List;

/**
 * One invoice content category and its items, the two columns of the content picker.
 */
public class InvoiceConfigModel {

    private String name;
    private List<ItemsBean> items;

    public String getName() {
        return name;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One item of a category.
     */
    public static class ItemsBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
