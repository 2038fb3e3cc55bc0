package com.pelvivan.defsim.ui;

/**
 * Selection listener interface, for notifying model changes in
 * result tables.
 * An object implementing this interface can be notified by any
 * model change in the result tables understandable by the class
 * implementing the interface from ResultWindowManager.
 * ResultWindowManager is a class representing the model of results.
 */
public interface SelectionListener {

    /**
     * Notifies the listener that a change has occurred in the table model.
     * @param results the manager associated with the model
     */
    public void notifySelected(ResultWindowManager results);

}
