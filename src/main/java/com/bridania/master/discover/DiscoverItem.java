/*
 * Common read-only view of a discover entry: id, name, subtitle and model type.
 */
package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

public interface DiscoverItem {
    public long getItemId();
    public String getName();
    public String getSubtitle();
    public Model.ModelType getModelType();
}
