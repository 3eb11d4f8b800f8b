/*
 * A selectable entry pairing sys_value and sys_name with resId and a selected flag. Unlike the
 * response models it has constructors and setters on every field, so list screens can build
 * entries and toggle them directly.
 */
package com.albeza.albeza_shop.model;

public class AcqMerTypeEntity {
    private String sys_value;
    private String sys_name;
    /**
     * resId is an Integer, so it may be null. The no-argument constructor leaves it null and
     * selected false.
     */
    private Integer resId;
    private boolean selected;

    public AcqMerTypeEntity() {
    }

    public AcqMerTypeEntity(String sys_value, String sys_name, Integer resId, boolean selected) {
        this.sys_value = sys_value;
        this.sys_name = sys_name;
        this.resId = resId;
        this.selected = selected;
    }

    public String getSys_value() {
        return sys_value;
    }

    public void setSys_value(String sys_value) {
        this.sys_value = sys_value;
    }

    public String getSys_name() {
        return sys_name;
    }

    public void setSys_name(String sys_name) {
        this.sys_name = sys_name;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
