// Stand-in for Cobblemon's CaptureContext: the outcome of a capture: caught or not, critical or not.
package com.cobblemon.mod.common.api.pokeball.catching;

public class CaptureContext {
    private final boolean isSuccessfulCapture;

    public CaptureContext(int numberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {
        this.isSuccessfulCapture = isSuccessfulCapture;
    }

    public boolean isSuccessfulCapture() {
        return isSuccessfulCapture;
    }
}
