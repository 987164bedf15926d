/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * Progress and stop of a long computation, implemented by the caller. The engine calls
 * {@link #startProgress()} when a step begins, {@link #updateProgress(double)} with the done
 * fraction of the step (0 to 1), and asks {@link #requestStop()} now and then: when it answers
 * true the computation ends with an {@link AlbiStopComputeException}.
 */
public interface AlbiControlCompute
{
	/** A step of the computation begins. */
	void startProgress();

	/** @param fraction the done fraction of the current step, 0 to 1 */
	void updateProgress(double fraction);

	/** @return true when the computation must stop */
	boolean requestStop();
}
