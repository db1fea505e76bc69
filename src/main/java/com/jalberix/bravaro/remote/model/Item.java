package com.jalberix.bravaro.remote.model;

import com.google.gson.annotations.SerializedName;

/**
 * An item found on the server: its id, class id (cls), name and icon (uri); a unit group also lists its units (u),
 * a unit with its data flags gives its last position (pos), its sensors (sens), its last message's
 * parameters (prms: name -> {v, ct, at}), its custom properties (prp), the user's access to it (uacl)
 * its commands (cmds) and its last message (lmsg).
 */
public class Item {
    @SerializedName("id")
    private Long id;

    @SerializedName("cls")
    private Integer cls;

    @SerializedName("nm")
    private String name;

    @SerializedName("u")
    private java.util.List<Long> unitIds;

    @SerializedName("uri")
    private String iconUrl;

    @SerializedName("pos")
    private Position position;

    @SerializedName("sens")
    private java.util.Map<String, Sensor> sensors;

    @SerializedName("prms")
    private com.google.gson.JsonObject parameters;

    @SerializedName("prp")
    private com.google.gson.JsonObject properties;

    @SerializedName("uacl")
    private Long userAccessLevel;

    @SerializedName("lmsg")
    private com.google.gson.JsonObject lastMessage;

    @SerializedName("cmds")
    private java.util.List<com.jalberix.bravaro.remote.commands.CommandTemplate> commands;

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

    public java.util.List<Long> getUnitIds() {
        return unitIds;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Position getPosition() {
        return position;
    }

    public java.util.Map<String, Sensor> getSensors() {
        return sensors;
    }

    public com.google.gson.JsonObject getParameters() {
        return parameters;
    }

    public com.google.gson.JsonObject getProperties() {
        return properties;
    }

    public Long getUserAccessLevel() {
        return userAccessLevel;
    }

    public java.util.List<com.jalberix.bravaro.remote.commands.CommandTemplate> getCommands() {
        return commands;
    }

    public com.google.gson.JsonObject getLastMessage() {
        return lastMessage;
    }
}
