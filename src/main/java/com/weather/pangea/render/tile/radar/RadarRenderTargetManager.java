/*
 * Tracks render targets that draw a source tile into a destination tile, so each one can be
 * destroyed when either tile goes away or its render completes. Two indexes are kept in step: one
 * entry per destination tile, and for each tile the entries that use it as source or destination.
 * Each removal path goes through removeRenderTargetEntry, which destroys the entry's GPU objects
 * and unlinks it from both indexes. Callers must serialize access.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.RenderPrimitive;
import com.weather.pangea.graphics.RenderTarget;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Manages rendering targets for a {@code TileRenderer}, keyed by their source and destination tiles.
 *
 * @hide
 */
@NotThreadSafe
class RadarRenderTargetManager {
    /**
     * At most one entry per destination tile; a newer entry for the same destination displaces the
     * old one.
     */
    private final Map<MapTile, RenderTargetEntry> destinationMap = new HashMap<>();
    /**
     * Each entry is listed under both its source and its destination tile; empty lists are
     * dropped, so a key exists only while its tile has entries.
     */
    private final Map<MapTile, List<RenderTargetEntry>> tileToRenderEntriesMap = new HashMap<>();

    void addRenderTarget(RenderTargetEntry targetEntry) {
        // The displaced entry is destroyed and unlinked from the tile lists, so a destination
        // never keeps two live targets.
        RenderTargetEntry existingEntry = destinationMap.put(targetEntry.destinationTile, targetEntry);
        if (existingEntry != null) {
            removeRenderTargetEntry(existingEntry);
        }
        addRendererToMapTileMapping(targetEntry.sourceTile, targetEntry);
        addRendererToMapTileMapping(targetEntry.destinationTile, targetEntry);
    }

    /**
     * Must be called when a related MapTile is removed from a renderer.
     *
     * @param mapTile the tile that was removed.
     */
    void onTileRemoved(MapTile mapTile) {
        // The list is removed from the map before the loop, so removeRenderTargetEntry finds no
        // list under this tile and never edits the list being iterated; each entry is still
        // unlinked from its other tile. Tiles with no entries are ignored.
        List<RenderTargetEntry> entriesToDestroy = tileToRenderEntriesMap.remove(mapTile);
        if (entriesToDestroy != null) {
            for (RenderTargetEntry entry : entriesToDestroy) {
                removeRenderTargetEntry(entry);
            }
        }
    }

    boolean onRenderComplete(MapTile tile, RenderTarget renderTarget) {
        // Completes only when the tile's current destination entry uses this render target. For
        // example, if entry A for tile T was replaced by B and A's target then reports completion,
        // the lookup finds B, the targets differ, and the method returns false without destroying
        // anything.
        RenderTargetEntry entryToRemove = removeRenderEntryAsDestination(tile, renderTarget);
        boolean destroyedTarget = entryToRemove != null;
        if (destroyedTarget) {
            removeRenderTargetEntry(entryToRemove);
        }
        return destroyedTarget;
    }

    void destroy() {
        // Destroys each entry that is registered as a destination, then empties that index.
        for (RenderTargetEntry entry : destinationMap.values()) {
            entry.destroy();
        }
        destinationMap.clear();
    }

    private void addRendererToMapTileMapping(MapTile tile, RenderTargetEntry entry) {
        List<RenderTargetEntry> entries = tileToRenderEntriesMap.get(tile);
        if (entries == null) {
            entries = new ArrayList<>();
            tileToRenderEntriesMap.put(tile, entries);
        }
        entries.add(entry);
    }

    private void removeRenderTargetEntry(RenderTargetEntry entryToRemove) {
        // GPU objects go first; the destination removal does nothing when the entry has already
        // left destinationMap or has been replaced there by an entry with a different target.
        entryToRemove.destroy();
        removeRenderEntryAsDestination(entryToRemove.destinationTile, entryToRemove.renderTarget);
        removeRendererFromMapTileMapping(entryToRemove.sourceTile, entryToRemove);
        removeRendererFromMapTileMapping(entryToRemove.destinationTile, entryToRemove);
    }


    private void removeRendererFromMapTileMapping(MapTile tile, RenderTargetEntry entryToRemove) {
        List<RenderTargetEntry> entriesForTile = tileToRenderEntriesMap.get(tile);
        if (entriesForTile != null) {
            entriesForTile.remove(entryToRemove);
            if (entriesForTile.isEmpty()) {
                tileToRenderEntriesMap.remove(tile);
            }
        }
    }

    @CheckForNull
    private RenderTargetEntry removeRenderEntryAsDestination(MapTile tile, RenderTarget renderTarget) {
        // Removes the entry only when its target equals the given one; returns the removed entry,
        // or null.
        RenderTargetEntry renderTargetEntry = destinationMap.get(tile);
        if (renderTargetEntry != null && renderTargetEntry.renderTarget.equals(renderTarget)) {
            return destinationMap.remove(tile);
        }
        return null;
    }

    /**
     * Links one render target and its primitive to the tile read from and the tile written to; all
     * four are required to be non-null.
     */
    static class RenderTargetEntry {
        private final MapTile sourceTile;
        private final MapTile destinationTile;
        private final RenderTarget renderTarget;
        private final RenderPrimitive renderPrimitive;

        RenderTargetEntry(MapTile sourceTile,
                          MapTile destinationTile,
                          RenderTarget renderTarget,
                          RenderPrimitive renderPrimitive) {
            this.sourceTile = Preconditions.checkNotNull(sourceTile, "sourceTile cannot be null");
            this.destinationTile = Preconditions.checkNotNull(destinationTile, "destinationTile cannot be null");
            this.renderTarget = Preconditions.checkNotNull(renderTarget, "renderTarget cannot be null");
            this.renderPrimitive = Preconditions.checkNotNull(renderPrimitive, "renderPrimitive cannot be null");
        }

        private void destroy() {
            // The callback is cleared before the target is destroyed, so the destroyed target
            // keeps no reference to it.
            renderTarget.setRenderCallback(null);
            renderTarget.destroy();
            renderPrimitive.destroy();
        }

        MapTile getSourceTile() {
            return sourceTile;
        }

        MapTile getDestinationTile() {
            return destinationTile;
        }

        RenderTarget getRenderTarget() {
            return renderTarget;
        }

        RenderPrimitive getRenderPrimitive() {
            return renderPrimitive;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RenderTargetEntry that = (RenderTargetEntry) o;

            if (!this.sourceTile.equals(that.sourceTile)) return false;
            if (!this.destinationTile.equals(that.destinationTile)) return false;
            if (!this.renderTarget.equals(that.renderTarget)) return false;
            return this.renderPrimitive.equals(that.renderPrimitive);
        }

        @Override
        public int hashCode() {
            // Combines the same four fields with the usual multiplier 31, consistent with equals.
            int result = sourceTile.hashCode();
            result = 31 * result + destinationTile.hashCode();
            result = 31 * result + renderTarget.hashCode();
            result = 31 * result + renderPrimitive.hashCode();
            return result;
        }
    }
}
