/*
 * Checked exception for DefSim failures, carrying a message, a cause, or both.
 */
package com.pelvivan.defsim.device;

/**
 * This class represents an exception raised by DefSim.
 */
    public class DefsimException extends Exception
    {

        /**
         * Cause-only form, usable only inside this class.
         */
        private DefsimException(Throwable t)
        {
            super(t);
        }

        public DefsimException(String message)
        {
            super(message);
        }

        public DefsimException(String message, Throwable t)
        {
            super(message, t);
        }
    }
