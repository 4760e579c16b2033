package com.brisaro.charite.views.templates.interfaces;

/**
 * implemented by View, that provide closing behaviour for whats inside of them
 */
public interface IClosable {

    /**
     * close the IClosable
     */
    void close();

    /**
     * open/reveal the IClosable
     */
    void open();

    /**
     * @return whether IClosable is closed
     */
    boolean isClosed();
}
