package com.jalberix.bravaro.remote.item;

import app.unit.remote.CheckUpdatesResult;
import com.google.gson.annotations.SerializedName;
import com.jalberix.bravaro.remote.model.ItemEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of avl_evts: the server time (seconds), the queued item events and, when the server
 * sends them, the units' states.
 */
public class ItemEventsResponse {
    @SerializedName("tm")
    private long serverTime;

    @SerializedName("events")
    private List<ItemEvent> events = new ArrayList<>();

    @SerializedName("units_states")
    private CheckUpdatesResult unitsStates;

    public long getServerTime() {
        return serverTime;
    }

    public CheckUpdatesResult getUnitsStates() {
        return unitsStates;
    }

    public List<ItemEvent> getEvents() {
        return events != null ? events : new ArrayList<>();
    }
}
