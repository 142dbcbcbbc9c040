package com.galrifen.universal.helper;

/**
 * EventBus event carrying one number: a download percent, or a code such as 123123 (reload the
 * gallery).
 */
public class SimpleEvent {

    private long id;

    public SimpleEvent(int id) {
        this.id = id;
    }

    public SimpleEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
