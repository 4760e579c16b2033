package com.brisaro.charite.views.templates.interfaces;

/**
 * implemented by Views that are input based
 * to provide an interface to request
 * focus (programmatically) on implementor
 */
public interface IFocusable {

    /**
     * requests focus programmatically
     * on the implementors view
     */
    void focus();
}
