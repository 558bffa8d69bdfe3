package com.selsavia.arch.loader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * This class allow {@link LoadableService}'s implementation to add a frame on the frame repository;
 * so, all frames of the application will be shown at the same time, when {@link #showAllFrames()}
 * is called.<BR> 
 */
public final class FrameRepository {
	private static boolean showUIOnTests;
	private static ArrayList frames = new ArrayList();
	
	/**
	 * Add a frame to the repository. If {@link #showUIOnTests()} was called, it
	 * will be shown immediately.
	 * <BR>
	 * @param frame the instance of frame to be added.
	 */
	public static void addFrame(Object frame) {
		frames.add(frame);
		if (FrameRepository.showUIOnTests)
			FrameRepository.show(frame);
	}
	
	private static void show(Object frame) {
		final Class frameClass = frame.getClass();
		try {
			// setVisible(true) is looked up by reflection, so any object with that method is
			// accepted. On any failure the no-arg show() is tried; if that fails too, the frame
			// stays hidden and nothing is reported.
			final Method method = frameClass.getMethod("setVisible", new Class[] {Boolean.TYPE});
			method.invoke(frame, new Object[] {Boolean.TRUE});
		} catch (Exception exception) {
			try {
				final Method method = frameClass.getMethod("show", null);
				method.invoke(frame, null);
			} catch (Exception ex) {
				// nothing else to try
			}
		}
	}
	
	/**
	 * @return the {@link #frames} size.
	 */
	public static int size() {
		return FrameRepository.frames.size();
	}
	
	/**
	 * Creates a new instance of {@link ArrayList} to {@link #frames}, clearing its content.
	 */
	public static void clear() {
		FrameRepository.frames = new ArrayList();
	}
	
	/**
	 * This method changes the behavior of the {@link #addFrame(Object)}: make it show the frame immediately when added.
	 */
	public static void showUIOnTests() {
		FrameRepository.showUIOnTests = true;
	}
	
	/**
	 * This method actually shows the application, advancing the splash screen progress. 
	 */
	public static void showAllFrames() {
		// The splash gets 4 progress units in total: 2 for each of the first two frames, and any
		// remainder after the loop. With one frame that is 2 in the loop and 2 after it; with
		// none, all 4 come after the loop.
		int splasScreenSteps = 4;
		for (final Iterator iterator=FrameRepository.frames.iterator(); iterator.hasNext();) {
			final Object frame = iterator.next();
			FrameRepository.show(frame);
			if (splasScreenSteps > 0) {
				SplashController.increaseProgressValue(2);
				splasScreenSteps -= 2;
			}
		}
		if (splasScreenSteps > 0)
			SplashController.increaseProgressValue(splasScreenSteps);
		// The repository is emptied once shown, so a second call shows nothing and adds only the 4
		// progress units.
		FrameRepository.clear();
	}
}
