/*
 * Serves Google Maps tiles from PNG files laid out as folder/zoom/x/y.png. The configuration
 * decides whether each file is read from device storage or from the app's assets. getTile flips
 * the row index into TMS order, readTileBytes reads the whole file into memory, and any failure
 * while reading gives a null tile.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class MapTileProvider implements TileProvider
{
  private static final String TAG = MapTileProvider.class.getSimpleName();
  private AssetManager assets;
  private List<MapConfiguration> configurations;

  public MapTileProvider(AssetManager assets, MapConfiguration configuration) {
    this(assets, Arrays.asList(configuration));
  }
  private MapTileProvider(AssetManager assets, List<MapConfiguration> configurations) {
    this.assets = assets;
    this.configurations = configurations;
  }
  @Override
  public final Tile getTile(int x, int y, int zoomLevel)  {
    // Convert Google coordinates to TMS coordinates
    byte[] tileImageData = readTileBytes(x, (1 << zoomLevel) - 1 - y, zoomLevel);
    // Google rows count from the top and TMS rows from the bottom. At zoom 2 there are 4 rows, so
    // y 0 becomes 3 and y 3 becomes 0. A null read gives a null tile, and the bytes are declared
    // as a 256 by 256 image.
    return tileImageData == null ? null : new Tile(256, 256, tileImageData);

  }

  private byte[] readTileBytes(int x, int y, int zoomLevel) {
    for (MapConfiguration config : this.configurations) {
      InputStream assetInputStream = null;
      ByteArrayOutputStream tileBuffer = null;
      try {
        final int tileSize = 16384;
        // When hasUpdatePath is true the path is opened as a file on storage; otherwise the same
        // path is resolved inside the app's assets.
        if (config.hasUpdatePath()) {
          assetInputStream = new FileInputStream(tilePath(config.getBasePath(), x, y, zoomLevel));
        } else {
          assetInputStream = this.assets.open(tilePath(config.getBasePath(), x, y, zoomLevel));
        }

        tileBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[tileSize];
        int bytesRead;
        // Copies in 16384-byte chunks until read returns -1, so a tile of any size ends up whole
        // in the buffer.
        while ((bytesRead = assetInputStream.read(buffer, 0, tileSize)) != -1) {
          tileBuffer.write(buffer, 0, bytesRead);
        }
        tileBuffer.flush();
        return tileBuffer.toByteArray();
      } catch (IOException e) {
        return null;
      } catch (OutOfMemoryError e) {
        Log.e(TAG, "Encountered an OutOfMemoryError", e);
        return null;
      } catch (Exception e) {
        Log.e(TAG, "Encountered a General Exception", e);
        return null;
      } finally {
        // Failures while closing are swallowed, so they cannot replace the value being returned,
        // even when opening failed and a stream is still null.
        try {
          assetInputStream.close();
        } catch (Exception e) {
        }
        try {
          tileBuffer.close();
        } catch (Exception e) {
        }
      }
    }
    return null;
  }

  private static String tilePath(String folder, int x, int y, int zoomLevel) {
    // For folder maps, zoom 2, x 1 and y 3, this gives maps/2/1/3.png on Android, where the
    // separator is /.
    return folder + File.separator + zoomLevel + File.separator + x + File.separator + y + ".png";
  }
}
