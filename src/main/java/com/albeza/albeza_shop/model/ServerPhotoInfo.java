/*
 * Response whose BodyBean groups a list of photo items, a list of text items, a list of management
 * items and one MerInfoBean. The item beans and MerInfoBean implement Serializable, but BodyBean
 * does not. Identifiers and statuses are read-only, while a few fields per item have setters.
 * ManagementBean extends ItemPrayerBean, so each management entry also carries mri_id, status,
 * content and the update flag.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.util.List;

public class ServerPhotoInfo extends JsonHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<ItemPhotoBean> itemPhoto;
        private List<ItemPrayerBean> itemPrayer;
        private List<ManagementBean> management;
        private MerInfoBean merInfo;

        public List<ItemPhotoBean> getItemPhoto() {
            return itemPhoto;
        }

        public List<ItemPrayerBean> getItemPrayer() {
            return itemPrayer;
        }

        public List<ManagementBean> getManagement() {
            return management;
        }

        public MerInfoBean getMerInfo() {
            return merInfo;
        }

        public static class ItemPhotoBean implements Serializable {
            private String mri_id;
            private String status;
            private String item_name;
            private String photo;
            private String remark;
            /**
             * filaPath has a setter, but photo is separate and read-only, so updating the path
             * leaves photo unchanged.
             */
            private String filaPath;
            /**
             * Can be set but has no getter in this class; the value still goes with the object
             * when it is serialized.
             */
            private String livenessResult;
            /**
             * An int that defaults to 0; any meaning of nonzero values is set by callers.
             */
            private int example_photo;

            public String getMri_id() {
                return mri_id;
            }

            public String getStatus() {
                return status;
            }

            public String getItem_name() {
                return item_name;
            }

            public String getPhoto() {
                return photo;
            }

            public String getRemark() {
                return remark;
            }

            public String getFilaPath() {
                return filaPath;
            }

            public void setFilaPath(String filaPath) {
                this.filaPath = filaPath;
            }

            public void setLivenessResult(String livenessResult) {
                this.livenessResult = livenessResult;
            }

            public int getExample_photo() {
                return example_photo;
            }

            public void setExample_photo(int example_photo) {
                this.example_photo = example_photo;
            }
        }

        public static class ItemPrayerBean implements Serializable {
            private String mri_id;
            private String status;
            private String content;
            /**
             * Starts false and changes only through setIsUpdate; content is the other writable
             * field.
             */
            private boolean isUpdate;

            public String getMri_id() {
                return mri_id;
            }

            public String getStatus() {
                return status;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public boolean isUpdate() {
                return isUpdate;
            }

            public void setIsUpdate(boolean isUpdate) {
                this.isUpdate = isUpdate;
            }
        }

        /**
         * Inherits every ItemPrayerBean field and accessor, Serializable included, and adds only a
         * read-only sys_name.
         */
        public static class ManagementBean extends ItemPrayerBean {
            private String sys_name;

            public String getSys_name() {
                return sys_name;
            }
        }

        /**
         * Read-only merchant identity with name, lawyer, sn and id_card_no as strings. It is a
         * single object, not a list, so it is null rather than empty when absent.
         */
        public static class MerInfoBean implements Serializable {
            private String merchant_name;
            private String lawyer;
            private String sn;
            private String id_card_no;

            public String getMerchant_name() {
                return merchant_name;
            }

            public String getLawyer() {
                return lawyer;
            }

            public String getSn() {
                return sn;
            }

            public String getId_card_no() {
                return id_card_no;
            }
        }
    }
}
