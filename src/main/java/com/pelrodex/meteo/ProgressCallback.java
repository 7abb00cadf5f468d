/*
 * Receives a status text and a percentage; DataLoader passes -1 while no percentage applies.
 */
package com.pelrodex.meteo;

public interface ProgressCallback {
    public void publishProgress(String msg, int progress);

}
