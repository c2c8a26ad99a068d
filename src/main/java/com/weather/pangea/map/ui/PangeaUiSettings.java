package com.weather.pangea.map.ui;

/**
 * The settings of the controls a map shows over itself.
 */
public interface PangeaUiSettings {
}
