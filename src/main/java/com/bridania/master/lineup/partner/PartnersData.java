/*
 * Holds the loaded partner list that the fragment and its adapter share.
 */
package com.bridania.master.lineup.partner;

import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.List;

public final class PartnersData implements ModelNode {
    public List<Partner> partners;
}
