package com.dalvivo.GOOSEE.bean;

/**
 * EventBus event: the unread push count (SP PushBadgerNum) has changed.
 */
public class PushNumEvent {
}
