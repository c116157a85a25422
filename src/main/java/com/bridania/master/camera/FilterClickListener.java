/*
 * Routes a tap in the filter list to the owning fragment, looking up the tapped Filter by
 * position. Taps are ignored while a filter is being applied or before the fragment has an image.
 */
package com.bridania.master.camera;

import com.bridania.master.camera.filter.Filter;

import java.util.List;

final class FilterClickListener implements FilterAdapter.OnFilterClickListener
{
    final FilterFragment.FilterListTask task;
    final List filters;

    FilterClickListener(FilterFragment.FilterListTask task, List list)
    {
        this.task = task;
        this.filters = list;
    }

    @Override
    public final void onFilterClick(int i)
    {
        if(task.fragment.applyingFilter || task.fragment.image == null)
        {
            return;
        } else
        {
            Filter filter = (Filter)this.filters.get(i);
            task.fragment.applyFilter(filter);
            return;
        }
    }
}
