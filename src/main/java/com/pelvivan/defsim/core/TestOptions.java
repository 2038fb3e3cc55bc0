/*
 * Immutable settings for one experiment: the circuit, a mode constant for all-defect, stuck-at or
 * single-defect runs, whether Iddq testing is on, and the defect for single mode. The public
 * constructor keeps the defect only in MODE_SINGLE. The protected no-argument constructor gives a
 * MODE_NONE instance with no circuit and no defect.
 */
package com.pelvivan.defsim.core;

/**
 * Class TestOptions stores the parameters, necessary for running experiment.
 */
public final class TestOptions {

    // no experiments
    protected static final int MODE_NONE = 0;
    // all defects mode
    public static final int MODE_ALL = 1;
    // stuck-at defects mode
    public static final int MODE_SAF = 2;
    // single defect mode
    public static final int MODE_SINGLE = 3;
    // experiment mode (all defects, stick-at defects, single defect)
    public final int mode;
    // iDDq enabled
    public final boolean iddq;
    // circuit
    public final Circuit circuit;
    // defect to analyze
    public final Defect defect;

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        String ret = circuit.name;

        // Modes without a case, such as MODE_NONE, add no text after the circuit name.
        switch (mode) {
            case MODE_ALL:
                ret += ", all defects";
                break;
            case MODE_SAF:
                ret += ", stuck-at defects";
                break;
            case MODE_SINGLE:
                // e.g. "c17, single defect: <defect text>, Iddq activated" when iddq is also set.
                ret += ", single defect: " + defect;
                break;
        }

        if (iddq) {
            ret += ", Iddq activated";
        }

        return ret;
    }

    /**
     * @param mode
     * @param iddq
     * @post circuit == null
     * @post defect == null
     */
    private TestOptions(int mode, boolean iddq) {
        this.mode = mode;
        this.iddq = iddq;
        this.defect = null;
        this.circuit = null;
    }

    /**
     * @param circuit
     * @param mode
     * @param defect
     * @param iddq
     * @pre circuit != null
     */
    public TestOptions(Circuit circuit, int mode, Defect defect, boolean iddq) {
        // The defect argument is discarded unless mode is MODE_SINGLE, so defect is null for every
        // other mode.
        this.circuit = circuit;
        this.mode = mode;
        this.iddq = iddq;
        // check for single mode
        this.defect = (mode == MODE_SINGLE) ? defect : null;
    }

    /**
     * @post mode == MODE_NONE
     * @post iddq == false
     * @post circuit == null
     * @post defect == null
     */
    protected TestOptions() {
        this(MODE_NONE, false);
    }
}
