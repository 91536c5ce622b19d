/*
 * Starts the GUI, handing the first command-line argument to the frame when one is given.
 */
package com.ixlelia.perfume;

import com.ixlelia.perfume.gui.PerfumeFrame;

/**
 * <p>
 * Main class.
 * </p>
 */
public class Notch {

    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            new PerfumeFrame(args[0]);
        }
        else {
            new PerfumeFrame();
        }
    }
}
