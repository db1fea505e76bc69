package com.jalberix.bravaro.remote.model;

import com.google.gson.annotations.SerializedName;

/**
 * An item found on the server: its id, class id (cls) and name.
 */
public class Item {
    @SerializedName("id")
    private Long id;

    @SerializedName("cls")
    private Integer cls;

    @SerializedName("nm")
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCls() {
        return cls;
    }

    public void setCls(Integer cls) {
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
