// Stand-in for Cobblemon's CaptureContext: the outcome of a capture: caught or not, critical or not.
package com.cobblemon.mod.common.api.pokeball.catching;

public class CaptureContext {
    private final boolean isSuccessfulCapture;
    private final boolean isCriticalCapture;

    public CaptureContext(int numberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {
        this.isSuccessfulCapture = isSuccessfulCapture;
        this.isCriticalCapture = isCriticalCapture;
    }

    public boolean isSuccessfulCapture() {
        return isSuccessfulCapture;
    }

    public boolean isCriticalCapture() {
        return isCriticalCapture;
    }
}
