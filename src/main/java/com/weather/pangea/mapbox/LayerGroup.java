package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The Mapbox style layers of one Pangea layer, in drawing order, shown and hidden together. Once the map host has
 * attached the group to a map, the layers added to it go onto that map and those cleared or removed leave it.
 */
@NotThreadSafe
public class LayerGroup implements LayerGroupNode {
    private final List<LayerGroupNode> children = new ArrayList<>();
    private boolean visible = true;
    @Nullable
    private MapboxMap map;

    public void add(LayerGroupNode node) {
        children.add(node);
        node.setVisible(visible);
        if (map != null) {
            node.addToMap(map);
        }
    }

    public void clearChildren() {
        if (map != null) {
            for (LayerGroupNode child : children) {
                child.removeFromMap(map);
            }
        }
        children.clear();
    }

    /**
     * @return the style layers, bottom-most first
     */
    public List<LayerGroupNode> getOrderedItems() {
        List<LayerGroupNode> items = new ArrayList<>();
        for (LayerGroupNode child : children) {
            if (child instanceof LayerGroup) {
                items.addAll(((LayerGroup) child).getOrderedItems());
            } else {
                items.add(child);
            }
        }
        return items;
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        for (LayerGroupNode item : getOrderedItems()) {
            ids.add(((LayerGroupItem) item).getLayer().getId());
        }
        return ids;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Takes the group's layers off the map it is attached to.
     */
    public void remove() {
        if (map != null) {
            removeFromMap(map);
        }
    }

    @Override
    public void addToMap(MapboxMap map) {
        this.map = map;
        for (LayerGroupNode child : children) {
            child.addToMap(map);
        }
    }

    @Override
    public void removeFromMap(MapboxMap map) {
        for (LayerGroupNode child : children) {
            child.removeFromMap(map);
        }
        this.map = null;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        for (LayerGroupNode child : children) {
            child.setVisible(visible);
        }
    }
}
