package com.zalvavik.whitelabel.component.callback;

/**
 * Tracks the progress made in a task, by phase and in total.
 */
public interface Progress {
    public void setPhaseProgress(int progress);
    public void incrementPhaseProgress(int increment);
    public int getPhaseProgress();
    public int getTotalProgress();
    public void setHardcodedPartialTarget(int intPartialTarget);
    public int getHardcodedPartialTarget();
    public void setRawPhaseTargetValue(double raw);
    public double getRawPhaseTargetValue();

    /**
     * Receives progress updates typed as any Number subclass, such as Integer or Double.
     */
    public static interface ProgressListener<E extends Number>  {
        public void onProgressUpdate(E progress);
    }
}
