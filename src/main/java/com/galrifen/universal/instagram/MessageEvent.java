package com.galrifen.universal.instagram;

/**
 * Sticky EventBus event type that the screens remove on stop.
 */
public class MessageEvent {
}
