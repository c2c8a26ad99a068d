package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tropical cyclone: its positions, its track and its forecast cone. It has no point of its own:
 * it is drawn by its shapes.
 */
public class Hurricane extends GeoObject {

    private final String name;
    private final ArrayList<HurricanePosition> positions = new ArrayList<HurricanePosition>();
    private HurricaneTrack track;
    private HurricaneForecastCone forecastCone;

    public Hurricane(String id, String name) {
        super(id, null);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<HurricanePosition> getPositions() {
        return positions;
    }

    public void addPosition(HurricanePosition position) {
        positions.add(position);
    }

    public HurricaneTrack getTrack() {
        return track;
    }

    public void setTrack(HurricaneTrack track) {
        this.track = track;
    }

    public HurricaneForecastCone getForecastCone() {
        return forecastCone;
    }

    public void setForecastCone(HurricaneForecastCone forecastCone) {
        this.forecastCone = forecastCone;
    }
}
