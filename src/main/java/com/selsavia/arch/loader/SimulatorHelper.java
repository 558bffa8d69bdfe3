package com.selsavia.arch.loader;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/**
 * Runs the services of a store side by side on one machine. In static mode their windows are
 * inner frames of one parent window; in dynamic mode a service named in the simulation has its
 * own window bounds. Neither mode is on unless the program turns it on.
 */
public final class SimulatorHelper {

    private static final SimulatorHelper INSTANCE = new SimulatorHelper();

    private final StaticMode staticMode = new StaticMode();

    private final DynamicMode dynamicMode = new DynamicMode();

    private SimulatorHelper() {
    }

    public static SimulatorHelper getInstance() {
        return INSTANCE;
    }

    public StaticMode getStaticMode() {
        return staticMode;
    }

    public DynamicMode getDynamicMode() {
        return dynamicMode;
    }

    /** All windows inside one parent window. */
    public static final class StaticMode {

        private boolean enabled;

        private JFrame parentFrame;

        private JDesktopPane desktop;

        private String simulationFile;

        private String rootPathForOutputFiles;

        public boolean isEnabled() {
            return enabled;
        }

        /** The parent window, or null when the mode is off (dialogs then have no parent). */
        public JFrame getParentFrame() {
            if (enabled && parentFrame == null) {
                desktop = new JDesktopPane();
                parentFrame = new JFrame(simulationFile);
                parentFrame.setContentPane(desktop);
                parentFrame.setSize(1024, 768);
            }
            return parentFrame;
        }

        public void addInnerFrame(JInternalFrame frame) {
            getParentFrame();
            desktop.add(frame);
        }

        public void center() {
            getParentFrame().setLocationRelativeTo(null);
        }

        public void showUI() {
            getParentFrame().setVisible(true);
        }

        public void setRootPathForOutputFiles(String path) {
            rootPathForOutputFiles = path;
        }

        /** Starts a new simulation from the given file, with no window left from the last one. */
        public void makeMeVirginAgain(String file) {
            simulationFile = file;
            makeMeVirginAgain(true);
        }

        /** Forgets the windows of the last run; the parent window is closed when asked. */
        public void makeMeVirginAgain(boolean closeParent) {
            if (desktop != null) {
                desktop.removeAll();
            }
            if (closeParent && parentFrame != null) {
                parentFrame.dispose();
                parentFrame = null;
            }
        }
    }

    /** Each service named in the simulation has its own window bounds. */
    public static final class DynamicMode {

        private final Map bounds = new HashMap();

        public boolean isOnSimulation(String name) {
            return bounds.containsKey(name);
        }

        public int getX(String name) {
            return ((Rectangle) bounds.get(name)).x;
        }

        public int getY(String name) {
            return ((Rectangle) bounds.get(name)).y;
        }

        public int getWidth(String name) {
            return ((Rectangle) bounds.get(name)).width;
        }

        public int getHeight(String name) {
            return ((Rectangle) bounds.get(name)).height;
        }
    }
}
