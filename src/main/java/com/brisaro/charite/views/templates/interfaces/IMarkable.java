package com.brisaro.charite.views.templates.interfaces;

/**
 * implemented by Views where forms would require
 * alerting to users on invalid input.
 */
public interface IMarkable {

    /**
     * @return whether Markable is in marked = invalid state
     */
    boolean isMarkerVisible();

    /**
     * toggles the visibility of a marker
     * that helps alerting users to an
     * invalid answer to this markable,
     * this can be anything: a border, a text,
     * or anything the markable displays
     * dependent on its markable state
     *
     * @param on - whether to make the marker visible,
     *           or remove it otherwise
     */
    void setMarkerVisibility(boolean on);

    /**
     * @return a position, where to scroll to
     * on this Markable having been marked
     */
    Integer getScrollToPosition();
}
