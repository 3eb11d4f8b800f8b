/*
 * Mutable holder of three strings, name, type_id and problem_type, each set and read with no
 * checks, so any of them may be null; unlike most classes here it has no JsonHeader parent.
 */
package com.albeza.albeza_shop.model;

public class PopupItemInfo {
    private String name;
    private String type_id;
    private String problem_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getProblem_type() {
        return problem_type;
    }

    public void setProblem_type(String problem_type) {
        this.problem_type = problem_type;
    }
}
