/*
 * main passes the arguments to the inherited start; run opens a MainFrame with them, and
 * getMinorVersion returns 5 to the launcher superclass.
 */
package com.pelvivan.defsim;

import com.pelvivan.common.loader.JreCheckedLauncher;

public class DefSim extends JreCheckedLauncher {

    public DefSim() {
    }

    public static void main(String[] args) {
        DefSim launcher = new DefSim();
        launcher.start(args);
    }

    @Override
    public final void run(String[] args) {
        new MainFrame(args);
    }

    @Override
    protected final int getMinorVersion() {
        return 5;
    }
}
