package com.brisaro.charite.views.templates.interfaces;

import java.util.HashMap;

/**
 * implemented by Views that are enabled
 * to provide and clear data for a question:
 */
public interface IAnswerView {

    /**
     * returns this views answer
     */
    HashMap<String, String> getValues();

    /**
     * clears this views answer
     */
    void clearValues();
}
