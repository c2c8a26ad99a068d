/**
 * Puts the ParametersAndReturnsNonnull annotation on the whole radar tile package.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
