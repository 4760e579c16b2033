package com.brisaro.charite.views.templates.interfaces;

/**
 * implemented by Views that are input based
 * and require validation on whether they were
 * filled out or not for instance when a form
 * is sent to the backend.
 */
public interface IValidatable {

    /**
     * will be called externally when a Validatables' value has changed,
     * implementors of validatables should implement how to react to value
     * changes, after all the value has changed
     * for the Validatable it does not change when calling onValueChanged.
     */
    void onValueChanged();

    /**
     * @return whether Validatable is empty
     */
    boolean isEmpty();

    /**
     * @return whether Validatable is optional
     * => can be left empty, when send to backend
     */
    boolean isOptional();

    /**
     * @return whether Validatable isRequired
     * => cannot be empty, when send to backend
     */
    boolean isRequired();

    /**
     * @return the tag of a View, used to
     * for instance catch a selected Validatable
     * for a specific question, when results from
     * the backend arrive
     */
    Object getTag();
}
