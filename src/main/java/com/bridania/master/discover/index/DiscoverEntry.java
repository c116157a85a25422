/*
 * Wraps POIs and artists in one common item type so they can be listed together. loadAll gathers
 * the POIs for the selected categories and the featured artists, tagging POIs with type 0 and
 * artists with type 1. Every accessor forwards to the wrapped model except getModelType, which is
 * derived from that type code.
 */
package com.bridania.master.discover.index;

import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.model.Artist;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.List;

public final class DiscoverEntry extends Model implements DiscoverItem {
    private int type;
    private DiscoverItem model;

    private DiscoverEntry(int type, DiscoverItem model) {
        this.type = type;
        this.model = model;
    }

    public final String getSortName() {
        return getName();
    }

    @Override
    public final String getName() {
        return this.model.getName();
    }

    @Override
    public final String getSubtitle() {
        return this.model.getSubtitle();
    }

    @Override
    public final long getItemId() {
        return this.model.getItemId();
    }

    @Override
    public final ModelType getModelType() {
        // Type 0 maps to POI, and any other value, including the 1 that loadAll gives artists,
        // maps to ARTIST.
        return this.type == 0 ? ModelType.POI : ModelType.ARTIST;
    }

    public static List<DiscoverEntry> loadAll() {
        List<POI> pois = POI.SCHEMA.getPoisForSelectedCategories(true);
        Artist.ArtistTable unused = Artist.TABLE;
        List<Artist> artists = Artist.ArtistTable.queryFeatured(true);
        List<DiscoverEntry> all = new ArrayList<>();
        for (POI poi : pois) {
            all.add(new DiscoverEntry(0, poi));
        }
        for (Artist artist : artists) {
            all.add(new DiscoverEntry(1, artist));
        }
        return all;
    }
}
