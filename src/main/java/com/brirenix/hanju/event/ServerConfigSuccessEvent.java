package com.brirenix.hanju.event;

/**
 * Posted when the server configs have been handled.
 */
public class ServerConfigSuccessEvent {

}
