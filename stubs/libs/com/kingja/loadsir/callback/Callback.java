// Stand-in for LoadSir (not served by the registry): a placeholder page given by its layout.
package com.kingja.loadsir.callback;

public abstract class Callback {
    /** The placeholder's layout. */
    public abstract int onCreateView();

    /** Whether the page content stays visible under this placeholder. */
    public boolean getSuccessVisible() {
        return false;
    }
}
