package com.brirenix.hanju.event;

/**
 * A series' play history or pursuit changed; the detail and history screens reload.
 */
public class UpdataDetailEvent {

}
