/*
 * Cache node holding the stage list that the stage list adapter shows.
 */
package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.List;

public final class StageData implements ModelNode {
    public List<Stage> stages;
}
