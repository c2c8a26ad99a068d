/**
 * Applies the ParametersAndReturnsNonnull annotation to every type in this package.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
