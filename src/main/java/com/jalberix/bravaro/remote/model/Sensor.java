/*
 * Holds one sensor as Gson reads it from the short JSON keys. Every field is a nullable wrapper,
 * so a key that the reply leaves out stays null rather than zero.
 */
package com.jalberix.bravaro.remote.model;

import com.google.gson.annotations.SerializedName;

/**
 * A unit sensor as the server describes it. unitId is not sent and is set by the caller.
 */
public class Sensor {
    private Long unitId;

    @SerializedName("id")
    private Long id;

    @SerializedName("n")
    private String name;

    @SerializedName("t")
    private String type;

    @SerializedName("d")
    private String description;

    @SerializedName("m")
    private String metrics;

    @SerializedName("p")
    private String parameter;

    @SerializedName("f")
    private Long flags;

    @SerializedName("c")
    private String configuration;

    @SerializedName("ct")
    private Long creationTime;

    public Long getUnitId() {
        return unitId;
    }

    /**
     * This is the only setter, so the unit link is the one value a caller fills in after parsing.
     * Every other field keeps what the server sent.
     */
    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getMetrics() {
        return metrics;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * The getters return the wrapper as it was parsed, so a caller that unboxes a missing value
     * gets a NullPointerException.
     */
    public Long getFlags() {
        return flags;
    }

    public String getConfiguration() {
        return configuration;
    }

    public Long getCreationTime() {
        return creationTime;
    }
}
