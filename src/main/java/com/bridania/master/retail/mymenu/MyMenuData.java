/*
 * Holds the sorted entry list the fragment builds for its adapter.
 */
package com.bridania.master.retail.mymenu;

import com.bridania.master.modelcore.cache.ModelNode;

import java.util.List;

public final class MyMenuData implements ModelNode {

    public List<MyMenuFragment.MenuEntry> items;
}
