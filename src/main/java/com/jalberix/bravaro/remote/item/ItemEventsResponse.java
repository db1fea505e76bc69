package com.jalberix.bravaro.remote.item;

import com.google.gson.annotations.SerializedName;
import com.jalberix.bravaro.remote.model.ItemEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of avl_evts: the server time (seconds) and the queued item events.
 */
public class ItemEventsResponse {
    @SerializedName("tm")
    private long serverTime;

    @SerializedName("events")
    private List<ItemEvent> events = new ArrayList<>();

    public long getServerTime() {
        return serverTime;
    }

    public List<ItemEvent> getEvents() {
        return events != null ? events : new ArrayList<>();
    }
}
