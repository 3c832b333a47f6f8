// Stand-in for Cobblemon's SpawnDetail: one possible spawn and its labels (e.g. "legendary", "fossil").
package com.cobblemon.mod.common.api.spawning.detail;

import java.util.ArrayList;
import java.util.List;

public class SpawnDetail {
    private final List<String> labels;

    public SpawnDetail(List<String> labels) {
        this.labels = new ArrayList<>(labels);
    }

    public List<String> getLabels() {
        return labels;
    }
}
