/**
 * Applies ParametersAndReturnsNonnull to this package's parameters and return values.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.layer.tile;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
