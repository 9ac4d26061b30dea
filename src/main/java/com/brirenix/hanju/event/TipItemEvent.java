package com.brirenix.hanju.event;

/**
 * A suggestion changed; the result screen redraws its visible tip list.
 */
public class TipItemEvent {

}
